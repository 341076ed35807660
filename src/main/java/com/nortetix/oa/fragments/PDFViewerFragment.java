/*
 * Downloads a PDF from the URL passed in the arguments through the system DownloadManager and
 * shows it in a PDFView once the download finishes. download() shows the progress dialog, enqueues
 * the request and keeps its id. The completion broadcast, received between onCreate and onDestroy,
 * looks up that id; on success it loads the local file and forwards page changes to the host if
 * the host implements OnPageChangedListener. The downloaded file is deleted in onStop. The host
 * must be an OABaseActivity.
 */
package com.nortetix.oa.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.nortetix.oa.R;
import com.nortetix.oa.activities.OABaseActivity;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pdfviewer)
public class PDFViewerFragment extends Fragment {
    public static final String ARG_URL = "com.nortetix.oa.fragments.PDFViewerFragment.url";

    @ViewById(R.id.pdfview)
    PDFView pdfView;

    private DownloadManager dm;
    /**
     * Id returned by DownloadManager.enqueue; the receiver looks up this id instead of the id
     * carried in the broadcast.
     */
    private long enqueue;

    OnPageChangedListener pageChangedListener;

    /**
     * Set only after a successful download; onStop deletes the file it points to.
     */
    private File downloadedFile = null;

    public static PDFViewerFragment newInstance(String path) {
        PDFViewerFragment fragment = new PDFViewerFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_URL, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        download();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // Optional: hosts that don't implement the interface get no page updates.
        if (activity instanceof OnPageChangedListener){
            pageChangedListener = (OnPageChangedListener) activity;
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                ((OABaseActivity)getActivity()).dismissProgressDialog();

                intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(enqueue);
                Cursor c = dm.query(query);
                // An empty cursor or any status other than successful leaves the viewer empty,
                // with no message shown.
                if (c.moveToFirst()) {
                    int columnIndex = c
                            .getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c
                            .getInt(columnIndex)) {

                        String uriString = c
                                .getString(c
                                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // COLUMN_LOCAL_URI holds a file URI; its path is the file on disk.
                        downloadedFile = new File(Uri.parse(uriString).getPath());
                        pdfView.fromFile(downloadedFile)
                                .defaultPage(1)
                                .showMinimap(false)
                                .enableSwipe(true)
                                .onPageChange(new OnPageChangeListener() {
                                    @Override
                                    public void onPageChanged(int page, int pageCount) {
                                        // Page changes reach the host only if it implemented the
                                        // interface when attached.
                                        if (pageChangedListener != null){
                                            pageChangedListener.changePage(page, pageCount);
                                        }
                                    }
                                })
                                .load();
                    }
                }
            }
        }
    };

    private void download() {
        ((OABaseActivity)getActivity()).showProgressDialog();
        // Below Gingerbread nothing is enqueued, so no completion broadcast arrives to dismiss the
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(getArguments().getString(ARG_URL));
            DownloadManager.Request request = new DownloadManager.Request(
                    downloadUri);
            String folderName = "nortetix_meeting";
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName);
            // mkdir creates only the last folder, so the public Downloads directory must already
            // exist.
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }
            // The file keeps the URL's last path segment as its name inside the shared folder, which
            // lies in a standard public directory as DownloadManager requires since Android 10.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, folderName + "/" + downloadUri.getLastPathSegment());

            enqueue = dm.enqueue(request);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once for the fragment's life, so a download that ends while the screen is
        // stopped is still shown.
        getActivity().registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop; since download() runs only from onActivityCreated, starting the
        // fragment again does not fetch the file again.
        if (downloadedFile!= null) {
            downloadedFile.delete();
        }
    }

    /**
     * Implemented by the host activity to receive the current page and the page count on each page
     * change.
     */
    public interface OnPageChangedListener{
        void changePage(int page, int total);
    }
}
