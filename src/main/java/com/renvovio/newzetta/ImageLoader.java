/*
 * Loads image thumbnails off the main thread. loadImage checks an LRU memory cache and, on a miss,
 * queues a task that a worker takes from a shared deque; the worker decodes with
 * Utils.getImageThumbnail, caches the result and posts it to the main thread. One instance serves
 * the process, and its thread count and take order are fixed by the first getInstance call.
 * Results reach a view only if its tag still names the requested path.
 */
package com.renvovio.newzetta;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 后台线程解码图片，缩放到控件大小，缓存并显示
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader instance;

    /**
     * Capped at an eighth of the heap limit, measured in bitmap bytes; with a 256 MB limit, 32 MB
     * of thumbnails fit before least recently used entries are evicted.
     */
    private final LruCache<String, Bitmap> cache;
    private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Type type;

    public static ImageLoader getInstance() {
        return getInstance(1, Type.LIFO);
    }

    /**
     * Arguments only matter on the first call; later calls return the existing instance unchanged.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, type);
        }
        return instance;
    }

    private ImageLoader(int threadCount, Type type) {
        this.type = type;
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        for (int i = 0; i < threadCount; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            // LIFO takes the newest request first, so views that were just bound
                            // decode before older queued requests.
                            Runnable task = ImageLoader.this.type == Type.FIFO ? tasks.takeFirst() : tasks.takeLast();
                            try {
                                task.run();
                            } catch (RuntimeException e) {      //图片尚未写完等
                                System.out.println("ImageLoader >>" + e);
                            }
                        }
                    } catch (InterruptedException e) {
                        System.out.println("ImageLoader >>" + e.getMessage());
                    }
                }
            }, "ImageLoader");
            // Daemon workers don't keep the process alive, and each blocks in take until a task
            // arrives.
            worker.setDaemon(true);
            worker.start();
        }
    }

    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before the cache check, so a pending result for this view's earlier path
        // is dropped when it arrives.
        imageView.setTag(path);
        //文件更新后重新解码
        final String key = path + "@" + new File(path).lastModified();
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            imageView.setBackground(new BitmapDrawable(imageView.getResources(), bitmap));
            return;
        }
        // Size is read on the calling thread; before layout it is 0, and the image is then decoded
        // at full size.
        final int width = imageView.getWidth();
        final int height = imageView.getHeight();
        tasks.add(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = Utils.getImageThumbnail(path, width, height);
                // Nothing is cached when decoding fails, so a later call for the same file tries
                // again.
                if (bmp == null) {
                    return;
                }
                cache.put(key, bmp);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setBackground(new BitmapDrawable(imageView.getResources(), bmp));
                        }
                    }
                });
            }
        });
    }
}
