/*
 * Creates image load requests and ties their running state to a lifecycle. RequestBuilders are
 * built for a chosen resource class, with this manager's default options and listeners, both
 * seeded from the ImageManager registry. track records a target in TargetTracker and runs its
 * request through the RequestTracker. Lifecycle callbacks resume requests on start and pause them
 * on stop. On destroy, every tracked target is cleared and the manager detaches; separately, a
 * connectivity listener restarts requests when the network comes back. Methods that touch the
 * options or trackers are synchronized on the instance, and the connectivity callback locks the
 * same monitor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestManager implements LifecycleListener {
    private static final RequestOptions DECODE_TYPE_BITMAP = RequestOptions.decodeTypeOf(Bitmap.class).autoClone();
    private static final RequestOptions DECODE_TYPE_GIF = RequestOptions.decodeTypeOf(GifDrawable.class).autoClone();
    private static final RequestOptions DOWNLOAD_ONLY_OPTIONS = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
            .priority(Priority.LOW)
            .skipMemoryCache(true);
    protected final Context context;
    private RequestOptions defaultRequestOptions;
    protected final ImageManager glide;
    final Lifecycle lifecycle;
    private final TreeNode treeNode;
    private final RequestTracker requestTracker;
    private final CopyOnWriteArrayList<RequestListener<Object>> defaultRequestListeners;
    private final ConnectivityMonitor connectivityMonitor;
    private final TargetTracker targetTracker = new TargetTracker();
    /**
     * On the main thread, registration with the lifecycle is posted through mainHandler rather
     * than done directly. onDestroy removes this Runnable if it has not run yet.
     */
    private final Runnable addSelfToLifecycle = new Runnable() {
        @Override
        public void run() {
            lifecycle.addListener(RequestManager.this);
        }
    };
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    RequestManager(ImageManager glide, Lifecycle lifecycle, TreeNode treeNode, RequestTracker requestTracker, ConnectivityMonitorFactory factory, Context context) {
        this.glide = glide;
        this.lifecycle = lifecycle;
        this.treeNode = treeNode;
        this.requestTracker = requestTracker;
        this.context = context;
        this.connectivityMonitor = factory.build(context.getApplicationContext(), new RequestManager.RequestManagerConnectivityListener(requestTracker));
        // On the main thread, registration waits for a later main-loop pass; on any other thread,
        // the listener is added at once.
        if (Util.isOnMainThread()) {
            this.mainHandler.post(this.addSelfToLifecycle);
        } else {
            lifecycle.addListener(this);
        }

        lifecycle.addListener(this.connectivityMonitor);
        // The registry's listeners are copied into a CopyOnWriteArrayList so
        // addDefaultRequestListener can add to it while other threads iterate it.
        this.defaultRequestListeners = new CopyOnWriteArrayList<>(glide.getRegistry().getDefaultListeners());
        this.setRequestOptions(glide.getRegistry().getDefaultOptions());
        // Registers with the ImageManager; onDestroy undoes this with unregister.
        glide.register(this);
    }

    public RequestManager(ImageManager glide, Lifecycle lifecycle, TreeNode treeNode, Context context) {
        this(glide, lifecycle, treeNode, new RequestTracker(), glide.getConnectivityMonitorFactory(), context);
    }

    protected synchronized void setRequestOptions(RequestOptions toSet) {
        this.defaultRequestOptions = toSet.clone().lock();
    }

    private synchronized void mergeRequestOptions(RequestOptions toMerge) {
        // Applies toMerge on top of a clone of the current defaults and locks the result, so
        // options merged earlier stay in effect.
        this.defaultRequestOptions = this.defaultRequestOptions.clone().apply(toMerge).lock();
    }

    public synchronized RequestManager applyRequestOptions(RequestOptions requestOptions) {
        this.mergeRequestOptions(requestOptions);
        return this;
    }

    public RequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        this.defaultRequestListeners.add(requestListener);
        return this;
    }

    public synchronized void pauseRequests() {
        this.requestTracker.pauseRequests();
    }

    public synchronized void resumeRequests() {
        this.requestTracker.resumeRequests();
    }

    /**
     * Tracked requests are resumed before targets are notified of the start.
     */
    @Override
    public synchronized void onStart() {
        this.resumeRequests();
        targetTracker.onStart();
    }

    /**
     * Tracked requests are paused before targets are notified of the stop.
     */
    @Override
    public synchronized void onStop() {
        this.pauseRequests();
        targetTracker.onStop();
    }

    /**
     * Targets are told first, then each tracked target is cleared through clear. Only after that
     * are both trackers emptied and every registration made in the constructor undone.
     */
    @Override
    public synchronized void onDestroy() {
        targetTracker.onDestroy();
        for (Target<?> target : targetTracker.getAll()) {
            this.clear(target);
        }

        targetTracker.clear();
        this.requestTracker.clearRequests();
        this.lifecycle.removeListener(this);
        this.lifecycle.removeListener(this.connectivityMonitor);
        // Drops a pending addSelfToLifecycle post, so a destroyed manager is not added back as a
        // listener.
        this.mainHandler.removeCallbacks(this.addSelfToLifecycle);
        this.glide.unregister(this);
    }

    /**
     * Builder for the Bitmap class with the shared bitmap decode preset applied on top.
     */
    public RequestBuilder<Bitmap> asBitmap() {
        return this.as(Bitmap.class).apply(DECODE_TYPE_BITMAP);
    }

    public RequestBuilder<GifDrawable> asGif() {
        return this.as(GifDrawable.class).apply(DECODE_TYPE_GIF);
    }

    // 获取RequestBuilder
    public RequestBuilder<Drawable> asDrawable() {
        return this.as(Drawable.class);
    }

    /**
     * Both load overloads start from a Drawable builder.
     */
    public RequestBuilder<Drawable> load(String string) {
        return asDrawable().load(string);
    }

    public RequestBuilder<Drawable> load(Object model) {
        return asDrawable().load(model);
    }

    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new RequestBuilder<ResourceType>(this.glide, this, resourceClass, this.context);
    }

    public synchronized void clear(Target<?> target) {
        if (target != null) {
            this.untrackOrRecycle(target);
        }
    }

    private void untrackOrRecycle(Target<?> target) {
        // The request is cleared directly only when this manager did not track it and the
        // ImageManager reports that no other manager owns the target.
        if (!this.untrack(target) && !this.glide.isOwnedByOtherManager(target)) {
            Request2 request = target.getRequest();
            if (request != null) {
                target.setRequest((Request2) null);
                request.clear();
            }
        }

    }

    /**
     * Returns true when the target has no request, or when this tracker held the request, in which
     * case the target is also removed from TargetTracker and detached. False means this manager
     * did not track the request.
     */
    synchronized boolean untrack(Target<?> target) {
        Request2 request = target.getRequest();
        if (request == null) {
            return true;
        } else if (this.requestTracker.removeRequest(request)) {
            targetTracker.remove(target);
            target.setRequest((Request2) null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The target is added before its request runs, so the lifecycle callbacks reach it from then
     * on.
     */
    synchronized void track(Target<?> target, Request2 request) {
        targetTracker.add(target);
        requestTracker.runRequest(request);
    }

    List<RequestListener<Object>> getRequestListeners() {
        return this.defaultRequestListeners;
    }

    synchronized RequestOptions getDefaultRequestOptions() {
        return defaultRequestOptions;
    }

    <T> TransitionOptions<?, T> getTransitionOptions(Class<T> transcodeType) {
        return this.glide.getRegistry().getTransitionOptions(transcodeType);
    }

    @Override
    public synchronized String toString() {
        return super.toString() + "{tracker=" + this.requestTracker + ", treeNode=" + this.treeNode + "}";
    }

    /**
     * Holds the RequestTracker passed in, which the constructor sets to the manager's own tracker.
     */
    class RequestManagerConnectivityListener implements ConnectivityMonitor.ConnectivityListener {
        private final RequestTracker requestTracker;

        RequestManagerConnectivityListener(RequestTracker requestTracker) {
            this.requestTracker = requestTracker;
        }

        @Override
        public void onConnectivityChanged(boolean isConnected) {
            if (isConnected) {
                // The restart runs under the manager's lock, the same monitor the synchronized
                // lifecycle and tracking methods use. A lost connection changes nothing here.
                synchronized (RequestManager.this) {
                    requestTracker.restartRequests();
                }
            }

        }
    }
}
