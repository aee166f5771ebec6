/*
 * Checks with the server whether faxes still queued in the local database have been sent. Each
 * start command loads the rows whose queue column is 1 into FaxVO objects kept in a shared field.
 * It then runs CheckStatus, which posts one status request per fax. For each reply item with a
 * matching id and a status of success, it sets that row's queue to 0 and its status to 1 and
 * increments counter. When the task ends it broadcasts a list refresh action, stops the service if
 * counter equals the number of loaded faxes, and then starts it again with the same intent.
 */
package com.fenrinor.faxpro;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;

import com.fenrinor.faxpro.database.DBHelper;
import com.fenrinor.faxpro.database.DataHolder;
import com.fenrinor.faxpro.pojo.FaxVO;
import com.fenrinor.faxpro.pojo.SendFaxCheckStatusVO;
import com.fenrinor.faxpro.webservices.PostParseGet;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SendFaxService extends Service
{
    private DataHolder mDataHolder;
    private DBHelper mDbHelper;
    private ArrayList< FaxVO > mArrayListFaxVOs;
    private PostParseGet mPostParseGet;
    private ArrayList< SendFaxCheckStatusVO.CheckStatusVO > mArrayListCheckStatusVOs;

    @Override
    public IBinder onBind (Intent intent){
        return null;
    }

    @Override
    public void onCreate (){
        super.onCreate ();
        // The database is created and opened here, before any start command queries it; a failure
        // is only printed and the service keeps running.
        mDbHelper = new DBHelper (this);
        mDataHolder = new DataHolder ();
        mPostParseGet = new PostParseGet (this);
        mArrayListFaxVOs = new ArrayList<> ();
        try {
            mDbHelper.createDataBase ();
            mDbHelper.openDatabase ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * Number of faxes reported sent during the current check; when the task ends it is compared
     * with the size of the loaded list.
     */
    private int counter = 0;
    /**
     * Kept so the background task can stop and restart the service with the intent that started
     * it.
     */
    private Intent mIntentStartService;

    @Override
    public int onStartCommand (Intent intent, int flags, int startId){
        this.mIntentStartService = intent;
        // Rebuilt on every start, with the counter, so faxes loaded by an earlier start are not
        // checked or counted twice.
        mArrayListFaxVOs = new ArrayList<> ();
        counter = 0;
        // Load the faxes that are still queued (queue = 1)
        String tableName = DBHelper.mTableFax_Master;
        String fieldNames = DBHelper.mFieldqueue + "= ?";
        String[] fieldValues = new String[1];
        fieldValues[0] = "1";
        Cursor fieldCursor = mDbHelper.onQueryGetCursor (tableName, null, fieldNames, fieldValues, null, null, null);
        if (fieldCursor != null) {
            if (fieldCursor.getCount () > 0) {
                // mDataHolder is replaced by the rows read from the cursor, one map per row,
                // looked up below with the DBHelper column constants.
                mDataHolder = mDbHelper.read (fieldCursor);
                for (int i = 0; i < mDataHolder.get_Listholder ().size (); i++) {
                    FaxVO faxVO = new FaxVO ();
                    LinkedHashMap< String, String > mLinkedHashMap = mDataHolder.get_Listholder ().get (i);
                    faxVO.setmStringFax_ID (String.valueOf (mLinkedHashMap.get (DBHelper.mFieldFax_Id)));
                    faxVO.setmStringStatus (String.valueOf (mLinkedHashMap.get (DBHelper.mFieldStatus)));
                    faxVO.setmStringTotalPages (String.valueOf (mLinkedHashMap.get (DBHelper.mFieldTotal_Pages)));
                    // The server id is read from the same fax id column as the local id, so both
                    // values are equal for every loaded fax.
                    faxVO.setmStringServerFaxId (String.valueOf (mLinkedHashMap.get (DBHelper.mFieldFax_Id)));
                    faxVO.setmStringQueue (String.valueOf (mLinkedHashMap.get (DBHelper.mFieldqueue)));
                    mArrayListFaxVOs.add (faxVO);
                }
                if (mArrayListFaxVOs.size () > 0) {
                } else {
                    stopService(intent);
                }
                // Reached only when the query returned rows; with no queued faxes nothing is
                // checked, and the service is neither stopped nor restarted from here.
                CheckStatus mCheckStatus = new CheckStatus ();
                mCheckStatus.execute ();
            }
            fieldCursor.close ();
        }
        return super.onStartCommand (intent, flags, startId);
    }

    /**
     * Parses a decimal string and maps the empty string to 0: "12" gives 12 and "" gives 0; null
     * or non-numeric text throws.
     */
    public int getInteger (String value){
        return value.length () > 0 ? Integer.parseInt (value) : 0;
    }

    /**
     * Its doInBackground runs on a worker thread and reads mArrayListFaxVOs as onStartCommand left
     * it; its fields carry the request body and the last response from one fax to the next.
     */
    public class CheckStatus extends AsyncTask< Void, Void, Void >{
        private String mStringFaxID = "";
        private String mStringOpening = "{ \"fax_id\" : [";
        private String mStringClosing = "]}";
        private String mStringPostJsonArray = "";
        private SendFaxCheckStatusVO mSendFaxCheckStatusVO;

        @Override
        protected void onPreExecute (){
            super.onPreExecute ();
        }

        @Override
        protected Void doInBackground (Void... params){
            for (int i = 0; i < mArrayListFaxVOs.size (); i++) {
                mStringFaxID = mArrayListFaxVOs.get (i).getmStringServerFaxId ();
                System.out.println ("mStringFaxID :- " + mStringFaxID);

                // Each fax gets its own request whose body is a one-element JSON array; for
                // example, server id 42 gives { "fax_id" : [42]}.
                mStringPostJsonArray = mStringOpening + mStringFaxID + mStringClosing;
                // The previous response object is passed in and the returned one replaces it; a
                // null return skips this fax.
                mSendFaxCheckStatusVO = (SendFaxCheckStatusVO) mPostParseGet.getSendFaxStatus (mStringPostJsonArray, mSendFaxCheckStatusVO);

                if (mSendFaxCheckStatusVO != null) {
                    if (mSendFaxCheckStatusVO.getResources () != null) {
                        // The resources list is copied, and the loop below reads items from this
                        // copy.
                        mArrayListCheckStatusVOs = new ArrayList<> (mSendFaxCheckStatusVO.getResources ());
                        for (int j=0; j < mSendFaxCheckStatusVO.getResources ().size (); j++) {
                            SendFaxCheckStatusVO.CheckStatusVO mCheckStatusVO = mArrayListCheckStatusVOs.get (j);
                            // Only a reply item whose id equals this fax's server id and whose
                            // status is success, in any letter case, updates the row; any other
                            // status leaves the fax queued for the next check.
                            if (mArrayListFaxVOs.get (i).getmStringServerFaxId ().equals (mCheckStatusVO.getId ())) {
                                if (mCheckStatusVO.getStatus ().equalsIgnoreCase ("success")) {
                                    // Mark the fax as sent and take it out of the queue
                                    ContentValues mContentValues = new ContentValues ();
                                    mContentValues.put (DBHelper.mFieldqueue, "0");
                                    mContentValues.put (DBHelper.mFieldStatus, "1");
                                    // The row is matched by its local fax id, and the write
                                    // happens on the worker thread.
                                    mDbHelper.updateRecord (DBHelper.mTableFax_Master, mContentValues, DBHelper.mFieldFax_Id + "= ?", new String[]{mArrayListFaxVOs.get (i).getmStringFax_ID ()});
                                    counter++;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute (Void aVoid){
            super.onPostExecute (aVoid);
            // Back on the main thread, the refresh action is broadcast after every check, whether
            // or not any fax changed.
            Intent intent = new Intent ();
            intent.setAction ("com.fenrinor.faxpro.invalidatelistview");
            sendBroadcast (intent);
            if (mIntentStartService != null) {
                // Example: with 3 faxes loaded and 3 reported as success, the service is stopped;
                // with 2 it is not. startService is issued in both cases and delivers a new
                // onStartCommand, which reloads the rows still queued.
                if (mArrayListFaxVOs.size () == counter) {
                    stopService (mIntentStartService);
                }
                startService (mIntentStartService);
            }
        }
    }
}
