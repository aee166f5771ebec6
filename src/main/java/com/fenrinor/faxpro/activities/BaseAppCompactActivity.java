/*
 * Shared base for the app's activities: it registers each activity with the application object,
 * creates the CommonMethods and PostParseGet helpers, and sets the enter and exit animations. On
 * Android 6.0 and later it asks for the runtime permissions not yet granted. Activities that host
 * fragments call init with a container id; replaceFragment then swaps fragments into that
 * container, and the back-navigation methods pop the support back stack or fall through to the
 * activity. The back key goes to the fragment in the container when there is one. Progress dialogs
 * are stored in a map under the name the caller passes, so showProgress and dismissProgress must
 * use the same name.
 */
package com.fenrinor.faxpro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrinor.faxpro.MyMultiDexApplication;
import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.fragments.BaseFragment;
import com.fenrinor.faxpro.utils.CommonMethods;
import com.fenrinor.faxpro.views.MyTextViewTitle;
import com.fenrinor.faxpro.webservices.PostParseGet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Common base Activity.
 */
public class BaseAppCompactActivity extends AppCompatActivity implements View.OnClickListener
{

    protected MyTextViewTitle mMyTextViewTitle;
    protected ImageView mImageViewBack;
    /**
     * Each activity keeps its own container. It stays -1 until init() is called.
     */
    public int baseLayoutContainerId = -1;
    /**
     * Sentinel compared with baseLayoutContainerId; any id at or below it counts as not set.
     */
    public static final int INVALID = -1;
    protected CommonMethods mCommonMethods;
    protected PostParseGet mPostParseGet;
    /**
     * Tag of the fragment last added by replaceFragment; popping the back stack does not update
     * it.
     */
    private String currentFragmentTag = "";
    /**
     * Permissions found missing in onCreate; the result callback rechecks exactly these.
     */
    private ArrayList< String > mListOfPermissions;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult.
     */
    public static final int request_code_permissions = 0;
    /**
     * These header views are assigned by subclasses through the setters below and stay null until
     * set.
     */
    public TextView mTextViewCredit;
    public TextView mTextViewCreditsPurchase;
    public TextView mTextViewDone;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate (savedInstanceState);
        // Same animation pair that replaceFragment uses; onPause sets the exit pair.
        overridePendingTransition (R.anim.pull_in_from_left, R.anim.hold);
        MyMultiDexApplication app = (MyMultiDexApplication)getApplication ();
        // The application object must be a MyMultiDexApplication, or this cast throws.
        app.registerActivity (this);
        mCommonMethods = new CommonMethods (this);
        mPostParseGet = new PostParseGet (this);
        mListOfPermissions = new ArrayList<> ();
        // Runtime permission requests exist only from API 23; earlier versions grant permissions
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestForPermissions ();
        }
    }

    /***
     *
     * Initialize base Activity.
     *
     *
     * @param baseLayoutContainerId
     */
    public void init (int baseLayoutContainerId)
    {
        // Must be called before replaceFragment, which throws while the id is still -1.
        this.baseLayoutContainerId = baseLayoutContainerId;
    }

    private FragmentManager mFragmentManager;

    /**
     * Replace current fragment.
     *
     * @param clazz             - Fragment's Instance.
     * @param addtoBackStack    -  does a transaction needs to be added to back stack
     * @param transitionFadeFor - transition for, e.g FragmentTransaction.TRANSIT_FRAGMENT_FADE.
     */
    public void replaceFragment (Fragment clazz, boolean addtoBackStack, int transitionFadeFor)
    {
        if (baseLayoutContainerId <= INVALID) {
            throw (new IllegalArgumentException ("Fragment Container Null: call init() on onCreate of Parent Activity"));
        }
        // The class name serves as the fragment tag, as the back stack entry name and as
        // currentFragmentTag, so all instances of one fragment class share a tag.
        String backStateName = clazz.getClass ().getName ();
        initFragmentManager ();
        FragmentTransaction ft = mFragmentManager.beginTransaction ();
        ft.setCustomAnimations (R.anim.pull_in_from_left, R.anim.hold);
        ft.replace (baseLayoutContainerId, clazz, backStateName);
        ft.setTransition (transitionFadeFor);
        if (addtoBackStack) {
            ft.addToBackStack (backStateName);
        }
        // Commits even after the activity state has been saved instead of throwing, at the cost
        // that the change can be lost if that state is restored.
        ft.commitAllowingStateLoss ();
        currentFragmentTag = backStateName;
    }

    /**
     * Init fragment manager.
     *
     * @return  - Get the instance of fragment Manager
     *
     */
    private FragmentManager initFragmentManager ()
    {
        // Fetched lazily and cached; the other methods call getSupportFragmentManager directly,
        // which returns the same manager.
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager ();
        }
        return mFragmentManager;
    }

    /***
     *
     * Finish current fragment off the activity if required.
     *
     * @param mActivityCallback
     */
    public void finishFragmentOrActivity (ActivityCallback mActivityCallback)
    {
        initFragmentManager ();
        // Pops when the back stack has an entry; otherwise the callback decides; with no callback
        // the activity finishes.
        if (mFragmentManager.getBackStackEntryCount () >= 1) {
            getSupportFragmentManager ().popBackStack ();
        } else if (mActivityCallback != null) {
            mActivityCallback.onLastFragment ();
        } else {
            finish ();
        }
    }

    /**
     * Pops all fragments from the back stack.
     *
     */
    public void removeAllFragments ()
    {
        initFragmentManager ();
        // popBackStack is asynchronous, so the entry count does not drop during the loop and one
        // pop is queued for each entry present at the start.
        for (int i = 0; i < mFragmentManager.getBackStackEntryCount (); i++) {
            getSupportFragmentManager ().popBackStack ();
        }
    }

    public Fragment getCurrentFragment (){
        // Returns the fragment currently in the container, or null when there is none.
        return getSupportFragmentManager ().findFragmentById (baseLayoutContainerId);
    }

    public String getCurrentFragmentTag (){
        return currentFragmentTag;
    }

    public interface ActivityCallback
    {
        /**
         * On last back action we need to be notified to finish activity or not.
         *
         */
        void onLastFragment ();
    }

    @Override
    public void onClick (View v){

    }

    /**
     * Unlike finishFragmentOrActivity, this does nothing when the back stack is empty.
     */
    public void finishFragment (){
        if (getSupportFragmentManager ().getBackStackEntryCount () > 0) {
            getSupportFragmentManager ().popBackStack ();
        }
    }

    public void showToast (final String message){
        // Posted to the UI thread so background code can call it.
        runOnUiThread (new Runnable () {
            @Override
            public void run (){
                Toast.makeText (BaseAppCompactActivity.this, message, Toast.LENGTH_SHORT).show ();
            }
        });
    }

    public void requestForPermissions (){
        String mWriteStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String mReadStorage = Manifest.permission.READ_EXTERNAL_STORAGE;
        String mNetworkState = Manifest.permission.ACCESS_NETWORK_STATE;
        String mCoarseLocation = Manifest.permission.ACCESS_COARSE_LOCATION;
        String mFineLocation = Manifest.permission.ACCESS_FINE_LOCATION;

        // Each permission not yet granted is collected so that all of them are asked for in a
        // single system request.
        if (ContextCompat.checkSelfPermission (this, mWriteStorage) != PackageManager.PERMISSION_GRANTED) {
            mListOfPermissions.add (mWriteStorage);
        }
        if (ContextCompat.checkSelfPermission (this, mReadStorage) != PackageManager.PERMISSION_GRANTED) {
            mListOfPermissions.add (mReadStorage);
        }
        if (ContextCompat.checkSelfPermission (this, mNetworkState) != PackageManager.PERMISSION_GRANTED) {
            mListOfPermissions.add (mNetworkState);
        }
        if (ContextCompat.checkSelfPermission (this, mCoarseLocation) != PackageManager.PERMISSION_GRANTED) {
            mListOfPermissions.add (mCoarseLocation);
        }
        if (ContextCompat.checkSelfPermission (this, mFineLocation) != PackageManager.PERMISSION_GRANTED) {
            mListOfPermissions.add (mFineLocation);
        }

        if (mListOfPermissions.size () > 0) {
            // Skipped when every permission is already granted, so no result callback follows.
            requestForPermission (this, request_code_permissions, mListOfPermissions.toArray (new String[mListOfPermissions.size ()]));
        }
    }

    private void requestForPermission (Activity mActivity, int code, String... mStringPermission){
        ActivityCompat.requestPermissions (mActivity, mStringPermission, code);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        if (requestCode == request_code_permissions) {
            // Grant state is rechecked from the system for each collected permission instead of
            // being read from grantResults; a single refusal selects the not-granted message.
            boolean mGrantedForAll = true;
            for (int i=0; i < mListOfPermissions.size (); i++) {
                if (ContextCompat.checkSelfPermission (this, mListOfPermissions.get (i)) != PackageManager.PERMISSION_GRANTED) {
                    mGrantedForAll = false;
                }
            }
            if (mGrantedForAll) {
                mCommonMethods.showAlertDialog (getString (R.string.app_name), "Permission Granted for All permission");
            } else {
                mCommonMethods.showAlertDialog (getString (R.string.app_name), "Permission not granted for each permission");
            }
        }
    }

    @Override
    public void onBackPressed (){
        // Any fragment in the container must extend BaseFragment or the cast throws; while a
        // fragment is present, the activity's own back handling is skipped and the fragment
        // decides.
        if (getCurrentFragment () != null) {
            ((BaseFragment)getCurrentFragment ()).onBackPressed ();
        } else {
            super.onBackPressed ();
        }
    }

    public MyTextViewTitle getmMyTextViewTitle (){
        return mMyTextViewTitle;
    }

    public ImageView getmImageViewBack (){
        return mImageViewBack;
    }

    public TextView getmTextViewCredit (){
        return mTextViewCredit;
    }

    public TextView getmTextViewCreditsPurchase (){
        return mTextViewCreditsPurchase;
    }

    public TextView getmTextViewDone (){
        return mTextViewDone;
    }

    public void setmTextViewCredit (TextView mTextViewCredit){
        this.mTextViewCredit = mTextViewCredit;
    }

    public void setmTextViewCreditsPurchase (TextView mTextViewCreditsPurchase){
        this.mTextViewCreditsPurchase = mTextViewCreditsPurchase;
    }

    public void setmTextViewDone (TextView mTextViewDone){
        this.mTextViewDone = mTextViewDone;
    }

    public void setmTextViewDoneOnClickListner (View.OnClickListener mOnClickListener){
        if (mTextViewDone != null) {
            mTextViewDone.setOnClickListener (mOnClickListener);
        }
    }

    /**
     * One dialog is stored per caller name; showing twice under the same name keeps only the later
     * dialog in the map.
     */
    HashMap< String, ProgressDialog > mProgressDialogHashMap = new HashMap<> ();
    private ProgressDialog mProgressDialog;

    public ProgressDialog showProgress (String mClassName){
        ProgressDialog mProgressDialog = ProgressDialog.show (BaseAppCompactActivity.this, getString (R.string.app_name), getString (R.string.please_wait));
        mProgressDialogHashMap.put (mClassName,mProgressDialog);
        return mProgressDialog;
    }

    public void dismissProgress (String mClassName){
        ProgressDialog mProgressDialog = mProgressDialogHashMap.get (mClassName);
        // While the activity is finishing nothing is dismissed, and the entry stays in the map.
        if (!isFinishing () && mProgressDialog != null) {
            mProgressDialog.dismiss ();
            mProgressDialogHashMap.remove (mClassName);
        }
    }

    @Override
    protected void onPause (){
        // Runs on every pause, not only on finish, so the push-out animation is also requested
        // when another activity covers this one.
        overridePendingTransition (R.anim.hold, R.anim.push_out_to_down);
        super.onPause ();
    }
}
