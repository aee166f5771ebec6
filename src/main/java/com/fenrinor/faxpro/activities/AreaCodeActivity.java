/*
 * Lets the user pick one area code from a list fetched from the server and returns it to the
 * calling activity. onCreate seeds areaCode from the caller's extra and wires a search box that
 * filters the list by substring. It also installs a row click handler that moves the single check
 * mark and records the chosen code, then starts GetAreaCodes, whose onPostExecute fills the list
 * on the main thread. The Done and back-arrow controls call passAreaCode, which sets the result
 * from areaCode and finishes; the back key does the same only when the caller passed a code.
 */
package com.fenrinor.faxpro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrinor.faxpro.R;
import com.fenrinor.faxpro.adapters.AreaCodeBaseAdapter;
import com.fenrinor.faxpro.pojo.AreaCodeResponseVo;
import com.fenrinor.faxpro.pojo.AreaCodeVO;
import com.fenrinor.faxpro.utils.CustomAsyncTask;
import com.fenrinor.faxpro.utils.Tags;

import java.util.ArrayList;

public class AreaCodeActivity extends BaseAppCompactActivity implements AdapterView.OnItemClickListener
{
    private ListView mListViewAreaCode;
    private EditText mEditTextSearchAreaCode;
    private  AreaCodeBaseAdapter mAreaCodeBaseAdapter;
    /**
     * Full list from the server; the search results and the adapters hold the same AreaCodeVO
     * objects, so check flags set through either list are seen by both.
     */
    private ArrayList< AreaCodeVO > mArrayListAreaCode;
    /**
     * Matches for the current search text, rebuilt on every edit.
     */
    private ArrayList<AreaCodeVO> mArrayListCodesSearch;
    /**
     * Code returned to the caller: it starts as the caller's code and is replaced on each row tap,
     * and an empty value makes the result RESULT_CANCELED.
     */
    public String areaCode = "";

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_area_code);
        mArrayListAreaCode = new ArrayList<> ();
        mArrayListCodesSearch = new ArrayList<> ();
        mListViewAreaCode = (ListView) findViewById (R.id.frgament_area_code_listview);
        mEditTextSearchAreaCode = (EditText) findViewById (R.id.frgament_area_code_edittext_searching);
        // Both views route their clicks to this activity's onClick.
        findViewById (R.id.fragment_area_code_textview_done).setOnClickListener (this);
        findViewById (R.id.fragment_area_code_imageview_back).setOnClickListener (this);
        // The anonymous listener set later in onCreate replaces this registration.
        mListViewAreaCode.setOnItemClickListener (this);
        mEditTextSearchAreaCode.addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after){
            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count){
            }

            @Override
            public void afterTextChanged (Editable editable){
                mArrayListCodesSearch = new ArrayList<> ();

                // The typed text is upper-cased and matched anywhere in the code; with codes 212,
                // 213 and 312, typing 21 keeps 212 and 213, while typing 12 keeps 212 and 312.
                String mEdtText = editable.toString ().toUpperCase ();
                for (int j = 0; j < mArrayListAreaCode.size (); j++) {
                    if (mArrayListAreaCode.get (j).getAreacode ().contains (mEdtText)) {
                        mArrayListCodesSearch.add (mArrayListAreaCode.get (j));
                    }
                }
                // Empty text shows the full list again; a new adapter is set on every edit, and
                // click positions then refer to whichever list that adapter holds.
                if (mEdtText.length () > 0) {
                    mAreaCodeBaseAdapter = new AreaCodeBaseAdapter (mArrayListCodesSearch, AreaCodeActivity.this);
                } else {
                    mAreaCodeBaseAdapter = new AreaCodeBaseAdapter (mArrayListAreaCode, AreaCodeActivity.this);
                }
                mListViewAreaCode.setAdapter (mAreaCodeBaseAdapter);
            }
        });


        Intent mIntent = getIntent ();
        if (mIntent != null) {

            // A missing or blank extra leaves areaCode empty; a missing extra also sets
            // mStringSelectedAreaCode to null, which onBackPressed checks for.
            mStringSelectedAreaCode = mIntent.getStringExtra (Tags.AreaCode);
            if (mStringSelectedAreaCode != null) {
                if (mStringSelectedAreaCode.trim ().length () != 0) {
                    areaCode = mStringSelectedAreaCode;
                }
            }
        }

        mListViewAreaCode.setOnItemClickListener (new AdapterView.OnItemClickListener () {
            @Override
            public void onItemClick (AdapterView< ? > parent, View view, int position, long id){
                // The adapter's list is the one on screen, so while a search is active, position
                // indexes the filtered list.
                AreaCodeBaseAdapter adapter = (AreaCodeBaseAdapter)parent.getAdapter ();
                if (adapter.mArrayListAreaCode.size () > 0) {
                    // Only the clicked row stays checked, also among the rows the search hides
                    for (AreaCodeVO mAreaCodeVO : mArrayListAreaCode) {
                        mAreaCodeVO.setCheck (false);
                    }
                    for (int j = 0; j < adapter.mArrayListAreaCode.size (); j++) {
                        if (j == position) {
                            adapter.mArrayListAreaCode.get (j).setCheck (true);
                        } else {
                            adapter.mArrayListAreaCode.get (j).setCheck (false);
                        }
                    }
                    // Example: with search 21 showing 212 and 213, tapping position 1 checks 213
                    // and sets areaCode to 213.
                    areaCode = adapter.mArrayListAreaCode.get (position).getAreacode ();
                }
                // Called even when the adapter's list is empty, in which case no flags or code
                // change.
                adapter.notifyDataSetChanged ();
            }

        });
        // Started last, so the list listeners are in place before any results are shown.
        GetAreaCodes mGetAreaCodes = new GetAreaCodes (this, true);
        mGetAreaCodes.execute ();
    }

    @Override
    public void onClick (View v){
        // The back arrow returns the code just as Done does; a title click finishes without
        // setting a result.
        switch (v.getId ()) {

            case R.id.fragment_area_code_imageview_back:
            case R.id.fragment_area_code_textview_done:
                passAreaCode ();
                break;
            case R.id.fragment_area_code_textview_title:
                finish ();
                break;
        }
    }

    public class GetAreaCodes extends CustomAsyncTask< Void, Void, Void >{
        AreaCodeResponseVo mAreaCodeResponseVo = new AreaCodeResponseVo ();
        public GetAreaCodes (BaseAppCompactActivity mContext, boolean showProgress){
            // The task's simple class name is passed to CustomAsyncTask along with the progress
            // flag.
            super (GetAreaCodes.class.getSimpleName (), mContext, showProgress);
        }

        @Override
        protected Void doInBackground (Void... params){
            try {
                // Any exception is only printed, and mAreaCodeResponseVo then keeps the object it
                // started with.
                mAreaCodeResponseVo = (AreaCodeResponseVo)mPostParseGet.listAreaCodes (mAreaCodeResponseVo);
            } catch (Exception e) {
                e.printStackTrace ();
            }
            return null;
        }

        @Override
        protected void onPostExecute (Void aVoid){
            super.onPostExecute (aVoid);
            if (mAreaCodeResponseVo != null) {
                if (mAreaCodeResponseVo.getData () != null) {
                    if (mAreaCodeResponseVo.getData ().size () > 0) {
                        for (int i = 0; i < mAreaCodeResponseVo.getData ().size (); i++) {
                            // Runs on the main thread, so the list and the adapter change where
                            // the ListView reads them.
                            mArrayListAreaCode.add (mAreaCodeResponseVo.getData ().get (i));
                        }
                        if (mArrayListAreaCode.size () > 0) {
                            // Setting the full-list adapter here replaces any filtered adapter if
                            // the user typed before the data arrived.
                            mAreaCodeBaseAdapter = new AreaCodeBaseAdapter (mArrayListAreaCode, AreaCodeActivity.this);
                            mListViewAreaCode.setAdapter (mAreaCodeBaseAdapter);
                        }
                    }
                }

            }
        }
    }

    /**
     * Code the caller passed in; it stays "" until onCreate reads the intent and becomes null when
     * the extra is absent.
     */
    private String mStringSelectedAreaCode = "";

    @Override
    public void onItemClick (AdapterView< ? > parent, View view, int position, long id){
        // Only prints the position; row taps are handled by the anonymous listener.
        System.out.println (position);
    }

    @Override
    protected void onResume (){
        super.onResume ();
    }

    public void passAreaCode (){

        Intent intent = new Intent ();
        // The result is OK only for a non-empty code, so the caller can tell a pick from a cancel;
        // the extra is set in both cases and is empty on cancel.
        if (areaCode.length () > 0) {
            intent.putExtra (Tags.AreaCode, areaCode);
            setResult (RESULT_OK, intent);
        } else {
            intent.putExtra (Tags.AreaCode, areaCode);
            setResult (RESULT_CANCELED, intent);
        }
        finish ();

    }

    @Override
    public void onBackPressed (){
        // If the caller passed a code, back returns a result the same way Done does; otherwise it
        // only finishes. super comes last, so the result is set before the activity finishes.
        if ((mStringSelectedAreaCode != null) && (!mStringSelectedAreaCode.equalsIgnoreCase (""))) {
            passAreaCode ();
        } else {
            finish ();
        }
        super.onBackPressed ();
    }
}
