/*
 * Background task that loads the document list for one named column and caches it in the
 * application's columnToDoc map. The constructor shows a cancellable progress dialog at once.
 * doInBackground looks up the column list in columnMap under the first parameter, "Live" or "Vod",
 * fetches the matching column's document URL and parses it with SaxPersonService.readdocXML.
 * onPostExecute then sends message 3 to the handler and closes the dialog.
 */
package com.alrelor.android.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.alrelor.android.iptv.IptvApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class LiveLoading extends AsyncTask<String, Integer, List<Document>> {

	private Context context;
	private IptvApplication app;
	private ProgressDialog pdialog;
	private String type;
	private Handler handler;
	/**
	 * doInBackground returns this field unchanged, and AsyncTask runs an instance only once, so
	 * the task's result is null.
	 */
	public List<Document> result = null;

	public LiveLoading(Context context, Handler handler,
			String type) {
		this.context = context;
		this.type = type;
		app = (IptvApplication) context.getApplicationContext();
		this.handler = handler;
		pdialog = new ProgressDialog(context);
		pdialog.setTitle("Loading Content....");
		// Pressing cancel closes the dialog, which fires the cancel listener and cancels the task
		// with interruption; AsyncTask then skips onPostExecute, so message 3 is not sent.
		pdialog.setButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LiveLoading.this.cancel(true);
			}
		});
		pdialog.show();

	}

	@Override
	protected List doInBackground(String... params) {

		// 直播
		if ("Live".equals(params[0])) {
			try {
				final List<VodColumn> colList = app.columnMap.get(params[0]);
				for (int j = 0; j < colList.size(); j++) {
					VodColumn childColumn = colList.get(j);
					// Picks the child whose name equals type; a matching column without docUrl is
					// skipped and its cache entry is left untouched.
					if (childColumn.getColumnName().toString().equals(type)) {
						if (childColumn.getDocUrl() != null) {
							URL docurl = new URL(childColumn.getDocUrl());
							InputStream inputc = docurl.openStream();
							List<Document> docList = SaxPersonService.readdocXML(inputc);
							if (docList != null && !docList.isEmpty()) {
								app.columnToDoc.put(colList.get(j)
										.getColumnName(), docList);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure, including a missing columnMap entry, ends the loop and is only
				// printed; message 3 is still sent afterwards.
				e.printStackTrace();
			}

		}

		// 点播
		if ("Vod".equals(params[0])) {
			try {
				final List<VodColumn> colList = app.columnMap.get(params[0]);
				for (int i = 0; i < colList.size(); i++) {
					List<VodColumn> childVodColumnList = colList.get(i).getVodColumnList();
					for (int j = 0; j < childVodColumnList.size(); j++) {
						VodColumn childColumn = childVodColumnList.get(j);
						if (childColumn.getColumnName().toString().equals(type)) {
							if (childColumn.getDocUrl() != null) {
								URL docurl = new URL(childColumn.getDocUrl());
								InputStream inputc = docurl.openStream();
								List<Document> docList = SaxPersonService
										.readdocXML(inputc);
								if (docList != null && !docList.isEmpty()) {
									// Vod entries are keyed by parent and child name joined with a
									// semicolon, e.g. parent Movies and child Action give
									// "Movies;Action".
									app.columnToDoc.put(colList.get(i)
											.getColumnName()
											+ ";"
											+ childVodColumnList.get(j)
													.getColumnName(), docList);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(List<Document> result) {
		this.result = result;
		handler.sendEmptyMessage(3);
		pdialog.cancel();
	}
}
