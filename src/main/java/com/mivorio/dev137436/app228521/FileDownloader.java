package com.mivorio.dev137436.app228521;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A service to enable background downloading. Requires a few extras to be set 
 * when it's started via {@link android.content.Intent}s, and can receive one more 
 * Intent from an outside object to {@link #ACTION_CANCEL} itself.
 * <p>
 * Intent extras that can be added to start download:
 * <ul>
 * 	<li> {@link #EXTRA_FROM_URI} - required String. The web address to get the file
 * 	from.</li>
 * 	<li> {@link #EXTRA_TO_PATH} - required String. A filename or a directory to save
 * 	the file to. If it is a directory, the filename is guessed from the web address.</li>
 * 	<li> {@link #EXTRA_AUTOPLAY} - optional boolean. It is passed on as an extra of the
 * 	broadcast indicating that the file has been downloaded.</li>
 * 	<li> {@link #EXTRA_OVERWRITE} - optional boolean, true by default. If false and the
 * 	file already exists, the download does not take place and the existing file is
 * 	reported as downloaded.</li>
 * 	<li> {@link #EXTRA_ACCEPT_HEADER} - optional String, used as accept header for
 * 	the http request.</li>
 * 	<li> {@link #EXTRA_UNACCEPTABLE_MIME_TYPES} - optional String ArrayList containing a
 * 	list of MIME types that cause the download to be aborted.</li>
 * </ul>
 */
public class FileDownloader extends IntentService {

	/** Intent Action for an intent to attempt to cancel whatever download is in progress
	 * (if any). If {@link #EXTRA_FROM_URI} is supplied, only the download in progress
	 * from that address is cancelled. */
	public static final String ACTION_CANCEL =
			"com.mivorio.dev137436.app228521.FileDownloader.action.CANCEL";

	/** Broadcast indicating that we have started downloading. Recipients also
	 * receive the extras {@link #EXTRA_FROM_URI} and {@link #EXTRA_TO_PATH}. */
	public static final String ACTION_DOWNLOADING =
			"com.mivorio.dev137436.app228521.FileDownloader.broadcast.DOWNLOADING";
	/** Broadcast indicating that this file has downloaded successfully. Includes the
	 * extras {@link #EXTRA_FROM_URI}, {@link #EXTRA_TO_PATH} indicating where the file
	 * was saved, and {@link #EXTRA_AUTOPLAY}. */
	public static final String ACTION_DOWNLOADED =
			"com.mivorio.dev137436.app228521.FileDownloader.broadcast.DOWNLOADED";
	/** Broadcast indicating that an error occurred while downloading this file. Includes
	 * the extras {@link #EXTRA_FROM_URI} and {@link #EXTRA_ERROR_MESSAGE}. */
	public static final String ACTION_ERROR =
			"com.mivorio.dev137436.app228521.FileDownloader.broadcast.ERROR";
	/** Broadcast indicating that the download was cancelled before it was completed.
	 * Includes the extra {@link #EXTRA_FROM_URI}. */
	public static final String ACTION_CANCELLED =
			"com.mivorio.dev137436.app228521.FileDownloader.broadcast.CANCELLED";
	/** Broadcast indicating an update on the progress of this download. Includes the
	 * extras {@link #EXTRA_FROM_URI}, {@link #EXTRA_PROGRESS_BYTES} and
	 * {@link #EXTRA_TOTAL_BYTES}. */
	public static final String ACTION_PROGRESS =
			"com.mivorio.dev137436.app228521.FileDownloader.broadcast.PROGRESS";

	/** Required parameter for Intents received by this service: a String containing the
	 * file name or the directory to download to. Also returned with the broadcasts
	 * {@link #ACTION_DOWNLOADING} and {@link #ACTION_DOWNLOADED}. */
	public static final String EXTRA_TO_PATH =
			"com.mivorio.dev137436.app228521.extra.TO_PATH";
	/** Required parameter for Intents received by this service: a String containing the
	 * URI to download the file from. Returned with every broadcast to associate it with
	 * a particular download request. */
	public static final String EXTRA_FROM_URI =
			"com.mivorio.dev137436.app228521.extra.FROM_URI";
	/** Optional extra for Intents received by this service. A String that will be
	 * provided to the HTTP transfer as an "Accept" header. */
	public static final String EXTRA_ACCEPT_HEADER =
			"com.mivorio.dev137436.app228521.extra.ACCEPT_HEADER";
	/** Optional extra for Intents received by this service. An ArrayList<String>
	 * containing MIME content types that are considered unacceptable. If the download
	 * is returned with one of these types, it is aborted. */
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
			"com.mivorio.dev137436.app228521.extra.UNACCEPTABLE_MIME_TYPES";
	/** Optional extra for Intents received by this service. A Boolean indicating whether
	 * or not we should replace an existing copy of this file. Defaults to true. */
	public static final String EXTRA_OVERWRITE =
			"com.mivorio.dev137436.app228521.extra.OVERWRITE";
	/** Optional extra for Intents received by this service, and for broadcasts that
	 * indicate this download has completed successfully. A Boolean indicating whether
	 * or not this item should immediately be played. */
	public static final String EXTRA_AUTOPLAY =
			"com.mivorio.dev137436.app228521.extra.AUTOPLAY";

	/** Returned with the broadcast {@link #ACTION_PROGRESS}. It is the number of bytes
	 * that have been downloaded so far in the current download. */
	public static final String EXTRA_PROGRESS_BYTES =
			"com.mivorio.dev137436.app228521.extra.PROGRESS_BYTES";
	/** Returned with the broadcast {@link #ACTION_PROGRESS}. It is the total number of
	 * bytes of the file that is being downloaded. */
	public static final String EXTRA_TOTAL_BYTES =
			"com.mivorio.dev137436.app228521.extra.TOTAL_BYTES";
	/** Returned with the broadcast {@link #ACTION_ERROR}. It contains a description of
	 * the error that resulted from the download attempt. */
	public static final String EXTRA_ERROR_MESSAGE =
			"com.mivorio.dev137436.app228521.extra.ERROR_MESSAGE";

	public FileDownloader () {
		// The name is used for the single worker thread that handles queued intents one at a time.
		super(FileDownloader.class.getSimpleName());
	}
	
	/**
	 * Written from onStartCommand and onDestroy on the main thread and read on the worker thread
	 * of onHandleIntent, hence volatile. Each download clears it as it starts.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Read on the main thread by onStartCommand to match a cancel request against the download
	 * running on the worker thread.
	 */
	private volatile String sourceUri;
	/**
	 * Replaced at the start of every download; the cancel paths set its flag so the transfer loop
	 * can stop early.
	 */
	volatile ProgressListener downloadTask;
	
	@Override
	public void onDestroy () {
		// Flags both this service and the running transfer so that a download still in progress
		// when the service is torn down stops and is reported as cancelled.
		cancelled = true;
		if (downloadTask != null) {
			downloadTask.cancelled = true;
		}
		super.onDestroy();
	}

	/**
	 * Sends a download progress update as a broadcast that anyone can listen for.
	 * @param fromPath the address being downloaded from
	 * @param bytesTransferred the number of bytes downloaded so far
	 * @param totalBytes the total number of bytes of the file
	 */
	final void broadcastProgress (String fromPath, long bytesTransferred, long totalBytes) {
		Intent progress = new Intent();
		progress.setAction(ACTION_PROGRESS);
		// The default category lets receivers that declare only the action and CATEGORY_DEFAULT
		// match this broadcast.
		progress.addCategory(Intent.CATEGORY_DEFAULT);
		progress.putExtra(EXTRA_FROM_URI, fromPath);
		progress.putExtra(EXTRA_PROGRESS_BYTES, bytesTransferred);
		progress.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
		sendBroadcast(progress);
	}
	
	/**
	 * Synchronously downloads the given file. IO errors are reported with an
	 * {@link #ACTION_ERROR} broadcast.
	 * @param fromUri the address to download from
	 * @param saveDir - The filename or destination path to save the file to. If this is
	 * a directory, the filename will be guessed from the fromUri.
	 * @param acceptHeader the accept header for the request, or null
	 * @param unacceptableMimeTypes content types that abort the download, or null
	 * @param overwrite whether an existing file is downloaded again
	 * @return the saved file, or null if the download failed
	 */
	private File downloadFile (String fromUri, String saveDir, String acceptHeader, @SuppressWarnings("rawtypes") Collection unacceptableMimeTypes, boolean overwrite) {
		// Returns null when either argument is null; otherwise the returned file is the target
		// path whether it was downloaded or already existed.
		if (fromUri == null || saveDir == null)
			return null;
		
		// Get the file name for the local file, using the one we were given.
		File to = new File(saveDir);
		// Only an existing directory counts; a path that does not exist yet is taken as the file
		// name itself.
		if (to.isDirectory()) {
			String toName = URLUtil.guessFileName(fromUri, null, null);
			// A missing name escapes as an unchecked exception, not as an error broadcast, and
			// ends onHandleIntent for this intent.
			if (toName == null)
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			to = new File(to, toName); 
		}
		// With overwrite off, an existing file is returned at once with no network access and is
		// then reported as downloaded.
		if (!overwrite && to.exists()) 
			return to;
		
		// Get the wifi lock to ensure the download doesn't pause while screen is locked.
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		// A full wifi lock keeps the radio on while the screen is off, so a long transfer is not
		// suspended.
		WifiManager.WifiLock lock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		
		try {
			if (lock != null) {
				// Not reference counted, so a single release in the finally block is enough
				// however acquire was called.
				lock.setReferenceCounted(false);
				try {
					lock.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
			
			// Announce that we're downloading from this source.
			String toPath = to.getAbsolutePath();
			Intent downloading = new Intent();
			downloading.setAction(ACTION_DOWNLOADING);
			downloading.addCategory(Intent.CATEGORY_DEFAULT);
			downloading.putExtra(EXTRA_FROM_URI, fromUri);
			downloading.putExtra(EXTRA_TO_PATH, toPath);
			sendBroadcast(downloading);
			
			// Created before the connection opens, so a cancel arriving while connecting already
			// has a task to flag.
			downloadTask = new ProgressListener(this, fromUri);
			if (fromUri == null)
				throw new IllegalArgumentException("spec cannot be null");
			// 30000 and 60000 are in milliseconds, which gives a 30 second connect and a 60 second
			// read timeout.
			HttpURLConnection connection = HttpFileTransfer.openConnection(fromUri, acceptHeader, null, 30000, 60000);
			// A null connection skips the transfer yet still returns the file, so the caller
			// reports success.
			if (connection != null) {
				if (unacceptableMimeTypes != null && HttpFileTransfer.hasUnacceptableContentType(connection, unacceptableMimeTypes))
					throw new FileNotFoundException("Unacceptable content-type.");
				HttpFileTransfer.transfer(connection, to, downloadTask);
			}
		} catch (IOException e) {
			e.printStackTrace();
			
			String error = e.getMessage();
			// The message may be null; receivers get the extra with no text.
			broadcastError(fromUri, error);
			return null;
		} finally {
			// Released on every path, including the error return, so the radio is not left held.
			if (lock != null && lock.isHeld())
				lock.release();
		}
		
		return to;
	}
	
	/**
	 * Sends a broadcast that anyone can listen for to indicate that a download was
	 * canceled.
	 * @param fromUri the address of the cancelled download
	 */
	private void broadcastCancelled (String fromUri) {
		Intent intent = new Intent();
		intent.setAction(ACTION_CANCELLED);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
	
	/**
	 * Sends a broadcast that anyone can listen for to indicate an error occurred
	 * during the download.
	 * @param fromUri the address of the failed download
	 * @param error the error description
	 */
	private void broadcastError (String fromUri, String error) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_ERROR_MESSAGE, error);
		sendBroadcast(intent);
	}
	
	@Override
	protected void onHandleIntent (Intent intent) {
		// Cancels are handled in onStartCommand; they reach here only because it passes them on.
		if (ACTION_CANCEL.equals(intent.getAction()))
			return;
		cancelled = false;
		sourceUri = intent.getStringExtra(FileDownloader.EXTRA_FROM_URI);
		String dst = intent.getStringExtra(FileDownloader.EXTRA_TO_PATH);
		final String acceptHeader = intent.getStringExtra(FileDownloader.EXTRA_ACCEPT_HEADER);
		ArrayList<String> unacceptables = intent.getStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES);
		boolean overwrite = intent.getBooleanExtra(FileDownloader.EXTRA_OVERWRITE, true);

		if (sourceUri == null || dst == null) {
			// The error broadcast carries a null address when FROM_URI was missing, so receivers
			// cannot tie it to a request.
			broadcastError(sourceUri, getString(R.string.error_invalid_parameters));
			return;
		}
		File downloaded = downloadFile(sourceUri, dst, acceptHeader, unacceptables, overwrite);
		// Checked before the result, so a cancelled download is reported as cancelled even if the
		// file was fully saved.
		if (cancelled) {
			broadcastCancelled(sourceUri);
		} else if (downloaded != null) {
			// The autoplay flag is taken from the request and passed through unchanged to the
			// downloaded broadcast.
			boolean autoplay = intent.getBooleanExtra(FileDownloader.EXTRA_AUTOPLAY, false);
			
			String toPath = downloaded.getAbsolutePath();
			Intent downloadedIntent = new Intent();
			downloadedIntent.setAction(ACTION_DOWNLOADED);
			downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			downloadedIntent.putExtra(EXTRA_FROM_URI, sourceUri);
			downloadedIntent.putExtra(EXTRA_TO_PATH, toPath);
			downloadedIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
			sendBroadcast(downloadedIntent);
		}
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (action != null && action.equals(ACTION_CANCEL)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				// A null address cancels whatever is in progress; an empty one matches nothing, so
				// it never cancels, even when no source is set.
				if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(sourceUri))) {
					cancelled = true;
					if (downloadTask != null) {
						downloadTask.cancelled = true;
					}
					broadcastCancelled(sourceUri);
					stopSelf();
				}
			}
		}
		// Cancel intents are still passed on, so onHandleIntent also runs for them and ignores them.
		return super.onStartCommand(intent, flags, startId);
	}
}
