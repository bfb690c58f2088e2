/*
 * Runs an Android service, reachable both by binding and by start intents, that keeps an in-memory
 * map of audio items keyed by source URI and hands all disk and network work to other services.
 * AudioCacheSaver and AudioCacheLoader write and read that map as a cache file, FileDownloader
 * fetches audio files, and FileDeleteTask removes them. Results come back as broadcasts caught by
 * three nested receivers, which update cacheMap and the loading and saving bookkeeping fields,
 * then re-broadcast the outcome to the rest of the app. Switching cache files takes two steps: the
 * current map is saved, and the pending file is loaded only after the saver reports back. onCreate
 * registers the receivers; onDestroy unregisters them, saves the loaded map and then drops it,
 * after which the delegating CacheStore methods return empty defaults or do nothing.
 */
package com.mivorio.dev137436.app228521;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheStore by forwarding each call to cacheMap, so a client holding the service sees
 * the same data as the map itself. The map's own listener is set to a CacheListenerForwarder
 * wrapping this service in onCreate.
 */
public class AudioCacheService extends Service implements CacheStore {

    /**
     * Actions accepted by onStartCommand; the START and SET_ITEM actions are matched by their
     * literal strings there instead.
     */
    private static final String ACTION_SAVE_CACHE = "com.mivorio.dev137436.app228521.AudioCache.action.SAVE_CACHE";
    private static final String ACTION_LOAD_CACHE = "com.mivorio.dev137436.app228521.AudioCache.action.LOAD_CACHE";
    private static final String ACTION_DOWNLOAD = "com.mivorio.dev137436.app228521.AudioCache.action.DOWNLOAD";
    private static final String ACTION_DELETE = "com.mivorio.dev137436.app228521.AudioCache.action.DELETE";
    /**
     * Actions of the broadcasts this service sends to report outcomes; each is sent with
     * CATEGORY_DEFAULT added.
     */
    private static final String BROADCAST_SAVED = "com.mivorio.dev137436.app228521.AudioCache.broadcast.SAVED";
    private static final String BROADCAST_LOADED = "com.mivorio.dev137436.app228521.AudioCache.broadcast.LOADED";
    private static final String BROADCAST_CANCELLED = "com.mivorio.dev137436.app228521.AudioCache.broadcast.CANCELLED";
    private static final String BROADCAST_DOWNLOADED = "com.mivorio.dev137436.app228521.AudioCache.broadcast.DOWNLOADED";
    private static final String BROADCAST_DELETED = "com.mivorio.dev137436.app228521.AudioCache.broadcast.DELETED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev137436.app228521.AudioCache.broadcast.ERROR";
    private static final String BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev137436.app228521.AudioCache.broadcast.ALREADY_IN_CACHE";
    private static final String BROADCAST_DOWNLOADING = "com.mivorio.dev137436.app228521.AudioCache.broadcast.DOWNLOADING";
    private static final String BROADCAST_STATUS_CHANGE = "com.mivorio.dev137436.app228521.AudioCache.broadcast.STATUS_CHANGE";
    private static final String EXTRA_FILE = "com.mivorio.dev137436.app228521.extra.FILE";
    private static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev137436.app228521.extra.ERROR_MESSAGE";

    /**
     * Result actions from AudioCacheLoader; the loader receiver's filter uses these, while its
     * onReceive compares against equal literal strings.
     */
    private static final String LOADER_LOADED = "com.mivorio.dev137436.app228521.AudioCacheLoader.broadcast.LOADED";
    private static final String LOADER_ERROR = "com.mivorio.dev137436.app228521.AudioCacheLoader.broadcast.ERROR";
    private static final String LOADER_CANCELLED = "com.mivorio.dev137436.app228521.AudioCacheLoader.broadcast.CANCELLED";

    /**
     * Result actions from AudioCacheSaver, used in the same way for the saver receiver.
     */
    private static final String SAVER_SAVED = "com.mivorio.dev137436.app228521.AudioCacheSaver.broadcast.SAVED";
    private static final String SAVER_ERROR = "com.mivorio.dev137436.app228521.AudioCacheSaver.broadcast.ERROR";
    private static final String SAVER_CANCELLED = "com.mivorio.dev137436.app228521.AudioCacheSaver.broadcast.CANCELLED";

    /**
     * File the current map was loaded from; empty means none, which makes switchCache load
     * directly and makes the save in onDestroy a no-op.
     */
    String loadedFileName = "";
    /**
     * File to load once the in-flight save of the current map reports back; empty means no switch
     * is queued.
     */
    String pendingFileName = "";
    /**
     * File whose load is in flight; starts as null until onCreate sets it empty. Loader results
     * for any other name are ignored, and loadCache will not restart a load for this same name.
     */
    String loadingFileName;
    /**
     * File whose save is in flight, guarded the same way by saveCacheFile and the saver receiver.
     */
    String savingFileName;
    /**
     * Replaced wholesale by the loader receiver and set to null in onDestroy, so every use below
     * checks for null first.
     */
    CacheStore cacheMap = new AudioCacheMap();
    /**
     * Set true when a save or load is started and cleared when its result arrives or the service
     * is destroyed.
     */
    boolean saving;
    boolean loading;

    CacheListener listener;

    private AudioCacheService.AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService.AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService.FileDownloaderReceiver downloaderReceiver;

    private final Handler handler = new Handler();

    /**
     * On API 33 and later the receivers are registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps do not reach them; older versions use the two-argument form.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Sends the whole map, parcelled into the intent, to AudioCacheSaver. Null or empty names and
     * a null map are skipped, and so is a name equal to savingFileName. For example, with "a.dat"
     * in flight, a second save of "a.dat" starts nothing, while "b.dat" starts a new save and
     * later results for "a.dat" are dropped.
     */
    private void saveCacheFile(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (cacheMap != null) {
                if (fileName.equals(savingFileName) == false) {
                    Intent intent = new Intent(this, AudioCacheSaver.class);
                    // The cast requires cacheMap to be an AudioCacheMap; both the field
                    // initializer and the loader receiver give it one.
                    intent.putExtra("com.mivorio.dev137436.app228521.extra.AUDIO_CACHE", (AudioCacheMap) cacheMap);
                    intent.putExtra("com.mivorio.dev137436.app228521.extra.FILENAME", fileName);
                    saving = true;
                    savingFileName = fileName;
                    startService(intent);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public final CacheItem getItem(String fromUri) {
        return cacheMap != null ? cacheMap.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public void onCreate() {
        // Both helpers are initialised before the map is built; startDownload and deleteItem
        // depend on ConnectionChecker.isConnected.
        ConnectionChecker.init(this);
        AudioCacheMap.init(this);

        // A null map or the shared EMPTY instance is replaced by a fresh map, so writes never land
        // in the shared sentinel.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY)
            cacheMap = new AudioCacheMap();
        cacheMap.setListener(new CacheListenerForwarder(this));

        // Create the downloader receiver
        if (downloaderReceiver == null) {
            // The downloader filter covers four FileDownloader result actions; each one is handled
            // in FileDownloaderReceiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app228521.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev137436.app228521.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev137436.app228521.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev137436.app228521.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService.FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, filter);
        }

        // Create the saver receiver
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter(SAVER_SAVED);
            filter.addAction(SAVER_CANCELLED);
            filter.addAction(SAVER_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService.AudioCacheSaverReceiver(this);
            // Registering a fresh saver receiver also resets the save bookkeeping, since no
            // earlier save result can be matched any more.
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                saving = false;
                savingFileName = "";
            }
        }

        // Create the loader receiver
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter(LOADER_LOADED);
            filter.addAction(LOADER_CANCELLED);
            filter.addAction(LOADER_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService.AudioCacheLoaderReceiver(this);
            // Same reset for the load bookkeeping when the loader receiver is registered.
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before the map is dropped, so none of them touches cacheMap
        // after it becomes null.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // This save is started after the saver receiver is gone, so its result is not handled by
        // this instance; it does nothing when no file was loaded.
        saveCacheFile(loadedFileName);
        if (cacheMap != null) {
            cacheMap.setListener(null);
        }
        cacheMap = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions not listed below are ignored; START and SET_ITEM only cause the service to be
        // created if it is not running yet.
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev137436.app228521.AudioCache.action.START")) {
            // Nothing to do
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            String fileName = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FILENAME");
            // A missing or empty file name falls back to the default cache file name, the same
            // default the load branch uses.
            if (fileName == null || fileName.length() == 0)
                fileName = "com.mivorio.dev137436.app228521_cache.dat";
            saveCacheFile(fileName);
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            String fileName = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FILENAME");
            if (fileName == null || fileName.length() == 0)
                fileName = "com.mivorio.dev137436.app228521_cache.dat";
            loadCache(fileName);
        } else if (action.equals("com.mivorio.dev137436.app228521.AudioCache.action.SET_ITEM")) {
            // Nothing to do
        } else if (action.equals(ACTION_DOWNLOAD)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FROM_URI");
            // Both flags default to false when the extras are absent.
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev137436.app228521.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137436.app228521.extra.AUTOPLAY", false);
            startDownload(fromUri, overwrite, autoplay);
        } else if (action.equals(ACTION_DELETE)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FROM_URI");
            deleteItem(fromUri);
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public final boolean isCached(String fromUri) {
        return cacheMap != null ? cacheMap.isCached(fromUri) : false;
    }

    @Override
    public final String getCacheDirectory() {
        return cacheMap != null ? cacheMap.getCacheDirectory() : "";
    }

    @Override
    public final void setListener(CacheListener l) {
        listener = l;
    }

    @Override
    public final void setVersion(String fromUri, int version) {
        if (cacheMap != null)
            cacheMap.setVersion(fromUri, version);
    }

    @Override
    public final void putItem(String fromUri, int version, CacheStatus status) {
        if (cacheMap != null)
            cacheMap.putItem(fromUri, version, status);
    }

    @Override
    public final void putState(String fromUri, CacheStatus status) {
        if (cacheMap != null)
            cacheMap.putState(fromUri, status);
    }

    @Override
    public final void putPath(String fromUri, String path) {
        if (cacheMap != null)
            cacheMap.putPath(fromUri, path);
    }

    @Override
    public final boolean isDownloaded(String fromUri) {
        return cacheMap != null ? cacheMap.isDownloaded(fromUri) : false;
    }

    @Override
    public final CacheStatus getState(String fromUri) {
        return cacheMap != null ? cacheMap.getState(fromUri) : CacheStatus.NONE;
    }

    @Override
    public final String getPath(String fromUri) {
        return cacheMap != null ? cacheMap.getPath(fromUri) : "";
    }

    @Override
    public final String getFileName(String fromUri) {
        return cacheMap != null ? cacheMap.getFileName(fromUri) : "";
    }

    @Override
    public final String getDownloadPath(String fromUri) {
        return cacheMap != null ? cacheMap.getDownloadPath(fromUri) : "";
    }

    @Override
    public final void setDownloaded(String fromUri, boolean downloaded) {
        if (cacheMap != null)
            cacheMap.setDownloaded(fromUri, downloaded);
    }

    /**
     * Asks AudioCacheLoader to read the file; the map itself arrives later in the loader receiver.
     * Uses the same guards as saveCacheFile, keyed on loadingFileName.
     */
    final void loadCache(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (cacheMap != null) {
                if (fileName.equals(loadingFileName) == false) {
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra("com.mivorio.dev137436.app228521.extra.FILENAME", fileName);
                    loading = true;
                    loadingFileName = fileName;
                    startService(intent);

                    // Clearing the pending name here stops the saver receiver from starting the
                    // same load a second time.
                    if (fileName.equals(pendingFileName))
                        pendingFileName = "";
                }
            }
        }
    }

    /**
     * Example: with nothing loaded, "b.dat" is loaded at once. With "a.dat" loaded, "b.dat"
     * becomes pending and "a.dat" is saved; the saver receiver then loads "b.dat". Asking for
     * "a.dat" again only cancels a queued switch.
     */
    public final void switchCache(String newFileName) {
        if (newFileName != null && newFileName.length() > 0) {
            if (loadedFileName == null || loadedFileName.length() == 0)
                loadCache(newFileName);
            else if (newFileName.equals(loadedFileName) == false) {
                pendingFileName = newFileName;
                saveCacheFile(loadedFileName);
            } else
                pendingFileName = "";
        }
    }

    /**
     * Returns true when the file is already on disk or a download was started. It returns false
     * for a null map, a null or empty URI, or no connection. overwrite only skips the local check;
     * the downloader is always told not to overwrite.
     */
    public final boolean startDownload(String fromUri, boolean overwrite, boolean autoplay) {
        if (cacheMap != null && fromUri != null && fromUri.length() > 0) {
            // Check if the pending file is already in the local cache
            if (!overwrite && cacheMap.isDownloaded(fromUri)) {
                String cachedPath = cacheMap.getPath(fromUri);
                // A map entry marked as downloaded whose file is missing falls through to a new
                // download instead of being reported as cached.
                if (new File(cachedPath).exists()) {
                    // Set the status
                    cacheMap.putState(fromUri, CacheStatus.READY);
                    // Broadcast the result
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_ALREADY_IN_CACHE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI", fromUri);
                    intent.putExtra("com.mivorio.dev137436.app228521.extra.TO_PATH", cachedPath);
                    intent.putExtra("com.mivorio.dev137436.app228521.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    return true;
                }
            }
            // The state is QUEUED until FileDownloader reports back; the downloader receiver then
            // moves it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
            if (ConnectionChecker.isConnected()) {
                // Change the file status
                cacheMap.putState(fromUri, CacheStatus.QUEUED);
                // Create the cache directory
                File file = new File(cacheMap.getCacheDirectory());
                // The mkdirs result is not checked; it is false when the directory already exists.
                file.mkdirs();
                // Set the file path
                String path = cacheMap.getDownloadPath(fromUri);
                cacheMap.putPath(fromUri, path);
                // Start the download
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev137436.app228521.extra.TO_PATH", cacheMap.getPath(fromUri));
                intent.putExtra("com.mivorio.dev137436.app228521.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev137436.app228521.extra.AUTOPLAY", autoplay);
                intent.putExtra("com.mivorio.dev137436.app228521.extra.OVERWRITE", false);
                ArrayList<String> htmlMime = new ArrayList<String>();
                htmlMime.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev137436.app228521.extra.UNACCEPTABLE_MIME_TYPES", htmlMime);
                startService(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only with a connection and an entry marked as downloaded, even when the stored
     * path is empty and nothing changes. An existing file is deleted in the background through
     * FileDeleteTask, with DeleteResultCallback handling the result. A missing file is only marked
     * as not downloaded and READY.
     */
    public final boolean deleteItem(String fromUri) {
        boolean result = false;
        if (cacheMap != null && fromUri != null && fromUri.length() > 0) {
            if (ConnectionChecker.isConnected()) {
                if (cacheMap.isDownloaded(fromUri)) {
                    String path = cacheMap.getPath(fromUri);
                    if (path != null && path.length() > 0) {
                        if (new File(path).exists()) {
                            new FileDeleteTask(new DeleteResultCallback(this, fromUri, path)).execute(path);
                        } else {
                            cacheMap.setDownloaded(fromUri, false);
                            cacheMap.putState(fromUri, CacheStatus.READY);
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A cancel request goes to FileDownloader only while the item's state is DOWNLOADING, so
     * QUEUED items are not cancelled here. The outcome comes back as a CANCELLED broadcast handled
     * by FileDownloaderReceiver.
     */
    public final void cancelDownload(String fromUri) {
        if (cacheMap != null && fromUri != null && fromUri.length() > 0) {
            CacheStatus status = cacheMap.getState(fromUri);
            if (status != CacheStatus.QUEUED && status == CacheStatus.DOWNLOADING) {
                Intent cancelIntent = new Intent(FileDownloader.ACTION_CANCEL, null, this, FileDownloader.class);
                cancelIntent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI", fromUri);
                startService(cancelIntent);
            }
        }
    }

    /**
     * Each broadcast helper below builds an implicit intent with CATEGORY_DEFAULT and sends it
     * with sendBroadcast; none of them changes state.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev137436.app228521.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev137436.app228521.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    /**
     * Generic error with an empty file extra; the loader and saver receivers use it, and so does
     * the downloader receiver when the error message is missing.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        sendBroadcast(intent);
    }

    /**
     * The status is sent by its enum name, so a receiver can turn it back into a CacheStatus with
     * valueOf.
     */
    final void broadcastStatusChange(String file, CacheStatus status) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app228521.extra.STATUS", status.name());
        intent.putExtra(EXTRA_FILE, file);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev137436.app228521.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app228521.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev137436.app228521.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * Carries both an error message and the file it concerns.
     */
    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        intent.putExtra(EXTRA_FILE, file);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app228521.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app228521.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev137436.app228521.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastFileError(String file) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, file);
        sendBroadcast(intent);
    }

    /**
     * Acts only on results whose FILENAME matches loadingFileName, so results of a load that was
     * superseded or reset are dropped.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService s) {
            service = s;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev137436.app228521.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    service.loadedFileName = fileName;
                    // The whole map is replaced by the parcelled one from the loader; the new
                    // map's listener is a ReceiverCacheListener wrapping this receiver.
                    service.cacheMap = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev137436.app228521.extra.AUDIO_CACHE");
                    // A load that completes for the pending file also ends that queued switch.
                    if (fileName.equals(service.pendingFileName))
                        service.pendingFileName = "";
                    service.cacheMap.setListener(new ReceiverCacheListener(this));
                    // The LOADED broadcast goes out before the loading fields are cleared.
                    service.broadcastLoaded(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.mivorio.dev137436.app228521.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    service.broadcastCancelled(fileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.mivorio.dev137436.app228521.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FILENAME");
                if (fileName != null && fileName.equals(service.loadingFileName)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }

    /**
     * Each outcome here, whether saved, cancelled or failed, clears the save bookkeeping and then
     * starts any pending load, so a switch goes ahead even when the save did not succeed. Results
     * for a name other than savingFileName are ignored.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService s) {
            service = s;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev137436.app228521.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    service.broadcastSaved(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    // Example: after switchCache("b.dat") with "a.dat" loaded, SAVED for "a.dat"
                    // arrives here and starts loadCache("b.dat").
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        // loadCache already clears the name when it starts the load; clearing it
                        // here also covers the case where loadCache skipped it because that file
                        // was already loading.
                        service.pendingFileName = "";
                    }
                }
            } else if ("com.mivorio.dev137436.app228521.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    service.broadcastCancelled(fileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            } else if ("com.mivorio.dev137436.app228521.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FILENAME");
                if (fileName != null && fileName.equals(service.savingFileName)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                        service.loadCache(service.pendingFileName);
                        service.pendingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Turns FileDownloader results into CacheStatus changes and outgoing broadcasts. URIs that are
     * not in the map (isCached false) are ignored.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService s) {
            service = s;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev137436.app228521.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (service.cacheMap.isCached(fromUri)) {
                        String toPath = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.TO_PATH");
                        // Marks the item as DOWNLOADING, then tells the app where the file is
                        // being written.
                        service.cacheMap.putState(fromUri, CacheStatus.DOWNLOADING);
                        service.broadcastDownloading(fromUri, toPath);
                    }
                }
            }
            if ("com.mivorio.dev137436.app228521.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (service.cacheMap.isCached(fromUri)) {
                        String path = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.TO_PATH");
                        // The downloaded flag is set so that the next startDownload without
                        // overwrite finds the file and reports it as already cached.
                        service.cacheMap.setDownloaded(fromUri, true);
                        service.cacheMap.putState(fromUri, CacheStatus.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev137436.app228521.extra.AUTOPLAY", false);
                        service.broadcastDownloaded(fromUri, path, autoplay);
                    }
                }
            } else if ("com.mivorio.dev137436.app228521.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (service.cacheMap.isCached(fromUri)) {
                        // Only the state changes for a cancel; no broadcast is sent from here.
                        service.cacheMap.putState(fromUri, CacheStatus.CANCELLED);
                    }
                }
            } else if ("com.mivorio.dev137436.app228521.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (service.cacheMap.isCached(fromUri)) {
                        service.cacheMap.putState(fromUri, CacheStatus.ERROR);
                        String error = intent.getStringExtra("com.mivorio.dev137436.app228521.extra.ERROR_MESSAGE");
                        // A non-empty message is passed on through broadcastFileError; without
                        // one, the generic error broadcast is sent.
                        if (error != null && error.length() > 0) {
                            service.broadcastFileError(error);
                        } else
                            service.broadcastError();
                    }
                }
            }
        }
    }
}
