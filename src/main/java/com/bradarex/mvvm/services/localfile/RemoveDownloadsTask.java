/*
 * Runs removal of downloaded files for a set of accounts off the calling thread and reports a
 * status code back. doInBackground casts its parameters to an account array and hands them to
 * removeDownloads. The Integer result then travels through onPostExecute and notifyResult to the
 * listener. If a removal throws, the loop stops, the exception is logged and kept in the error
 * field, and the result becomes 1.
 */
package com.bradarex.mvvm.services.localfile;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.ExecutorAsyncTask;
import com.bradarex.mobile.shared.ResultCallback;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;
import java.util.List;

public class RemoveDownloadsTask extends ExecutorAsyncTask{

    private static final String TAG = RemoveDownloadsTask.class.getSimpleName();
    private final ResultCallback listener;
    /**
     * Holds the exception caught by removeDownloads; stays null when none was caught.
     */
    private Exception error=null;
    public RemoveDownloadsTask(ResultCallback listener){
        super();
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The task must be started with an AccountModel array; any other array type fails here
        // with ClassCastException.
        AccountModel[] accountViewModels = (AccountModel[]) params;
        return removeDownloads(accountViewModels);
    }

    /**
     * Returns 0 on success, including for a null or empty array, and 1 once a removal throws;
     * accounts after the failing one are not processed.
     */
    protected Integer removeDownloads(AccountModel... accountViewModels) {
        int result = 0;
        if(accountViewModels!=null && accountViewModels.length>0){
            try {
                List<AccountModel> accountViewModelList = new ArrayList<AccountModel>();
                for(AccountModel accountViewModel:accountViewModels){
                    accountViewModelList.add(accountViewModel);
                }
                for(AccountModel accountViewModel:accountViewModels){
                    ServiceLocator2.getTempFileManager2().removeDownloads(accountViewModel,true);
                }
            } catch (Exception e) {
                result = 1;
                Log2.warnWithError(TAG,"Some Error removing the download",e);
                Log2.errorWithThrowable(TAG,e);
                error =e;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }

    /**
     * Notify result to  listener
     *
     * @param result result
     */
    protected void notifyResult(Integer result) {
        // The base class handler runs before the listener; a null listener only skips the
        // callback.
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result);
        }
    }

}
