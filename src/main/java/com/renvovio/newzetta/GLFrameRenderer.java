/*
 * Draws YUV420 planar video frames, taken from native code for one channel, onto a GLSurfaceView
 * through GLProgram. On each draw call it fetches a frame and its size into a fixed byte array
 * when fetching is on. It splits the frame into Y, U and V planes, then fits the quad to keep the
 * video's aspect ratio inside the surface. It copies the planes into ByteBuffers sized for the
 * current video size and, when always-refresh is set, uploads them as textures and draws. Access
 * to the plane buffers is synchronized because they are reallocated when the video size changes.
 */
package com.renvovio.newzetta;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.renvovio.Lancensapp.JNIInterface;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {

    private GLSurfaceView mTargetSurface;
    private GLProgram prog;

    private ByteBuffer yBuffer, uBuffer, vBuffer;
    private int mVideoWidth = 0, mVideoHeight = 0;

    private boolean isAlwaysRefresh = false;

    public interface OnVideoPlayListener{
        void onPlayStart();
    }

    private OnVideoPlayListener mListener;

    private int mSurfaceWidth, mSurfaceHeight;

    //jni取得的yuv420p帧数据缓冲区，大小为1280*720*1.5
    private byte[] yuv420pBuf = new byte[1382400];
    /**
     * When false, onDrawFrame skips the native fetch, so the width and height stay 0 and only
     * empty planes are copied.
     */
    private boolean getFrameAble = false;

    private float scale = 0.5f;//缩放倍数
    private float scaleMoveX = 0.0f;
    private float scaleMoveY = 0.5f;
    private int position;//交流通道位置

    /**
     * Builds a renderer with no surface or listener and with always-refresh off, so frames are
     * fetched and copied but not drawn until setSurfaceView and setAlwaysRefresh are called. The
     * size used for letterboxing defaults to 1280x720.
     */
    public GLFrameRenderer(int position) {
        this.position = position;
        this.isAlwaysRefresh = false;
        this.mSurfaceWidth = 1280;
        this.mSurfaceHeight = 720;
        prog = new GLProgram(0);
        getFrameAble = true;
    }

    /**
     * Takes the surface size from the display metrics and starts with always-refresh on. Frame
     * fetching stays off until setGetFrameAble(true) is called.
     */
    public GLFrameRenderer(OnVideoPlayListener callback, GLSurfaceView surface, DisplayMetrics dm , int position) {
        this.mListener = callback;
        this.mTargetSurface = surface;
        this.mSurfaceWidth = dm.widthPixels;
        this.mSurfaceHeight = dm.heightPixels;
        this.position = position;

        this.isAlwaysRefresh = true;
        prog = new GLProgram(0);

    }

    /**
     * Builds the shader program only once; a later surface recreation reuses it if it is still
     * marked built.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        System.out.println("GLFrameRenderer :: onSurfaceCreated");

        if (!prog.isProgramBuilt()) {
            prog.buildProgram();
            System.out.println("GLFrameRenderer :: buildProgram done");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        System.out.println("GLFrameRenderer :: onSurfaceChanged");
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Runs on the GL thread once per requested render.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

        // Holds the frame's width and height from native code; both stay 0 when nothing is
        // fetched.
        int[] wAndH = new int[2];
        if(getFrameAble ){
           JNIInterface.getFrameMore(yuv420pBuf,wAndH,position);//此处获得的宽高是和需要创建的宽高相同
        }
        int w = wAndH[0];
        int h = wAndH[1];
        // Plane layout: Y is w*h bytes, then U and V are w*h/4 each. For example, 1280x720 gives Y
        // from 0 to 921600, U from 921600 to 1152000 and V from 1152000 to 1382400, which fills
        // yuv420pBuf exactly.
        int size = w*h;
        byte[] ydata = Arrays.copyOfRange(yuv420pBuf,0,size);
        byte[] udata = Arrays.copyOfRange(yuv420pBuf,size,size/4+size);
        byte[] vdata = Arrays.copyOfRange(yuv420pBuf,size/4+size,size/2+size);

        if (w>0 && h > 0) {

           update(w,h);
        }

        update(ydata,udata,vdata);

        // Locked because update(int, int) may swap in new buffers of another size.
        synchronized (this) {
            if (yBuffer != null && isAlwaysRefresh) {
                yBuffer.position(0);
                uBuffer.position(0);
                vBuffer.position(0);
                prog.buildTextures(yBuffer, uBuffer, vBuffer, mVideoWidth, mVideoHeight);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                prog.drawFrame();
            }
        }
    }

    /**
     * For a positive size, sets the quad vertices for letterboxing. It reallocates the plane
     * buffers when the size has changed, then notifies the listener. Aspect ratios are height
     * divided by width. For example, a 1280x720 surface (0.5625) with 640x480 video (0.75) takes
     * the middle branch: widScale is 0.75, leaving bars at the sides. A 1080x1920 surface (about
     * 1.78) with 1280x720 video takes the last branch: heightScale is about 0.32, leaving bars at
     * the top and bottom. The equal case needs an exact float match.
     */
    public void update(int w,int h){
        if(w>0 && h>0) {

            if (mSurfaceWidth > 0 && mSurfaceHeight > 0) {

                final float surfaceAspect = 1.0f * mSurfaceHeight / mSurfaceWidth;
                final float aspect = 1.0f * h / w;
                if (surfaceAspect == aspect) {
                    prog.createBuffers(GLProgram.squareVertices);
                } else if (surfaceAspect < aspect) {
                    // 左右留黑边
                    final float widScale = surfaceAspect / aspect;
                    prog.createBuffers(new float[]{
                            -widScale, -1.0f,
                            widScale, -1.0f,
                            -widScale, 1.0f,
                            widScale, 1.0f
                    });
                } else {
                    // 上下留黑边
                    final float heightScale = aspect / surfaceAspect;
                    prog.createBuffers(new float[]{
                            -1.0f, -heightScale,
                            1.0f, -heightScale,
                            -1.0f, heightScale,
                            1.0f, heightScale,
                    });

                }

            }


            // Buffers are reallocated only when the size changes, so a steady stream reuses them
            // each frame.
            if (w != mVideoWidth || h != mVideoHeight) {
                System.out.println("GLFrameRenderer onDrawFrame Renderer  initView width and height>>>>");

                mVideoWidth = w;
                mVideoHeight = h;
                int yarraySize = mVideoWidth * mVideoHeight;
                int uvarraySize = yarraySize / 4;

                synchronized (this) {
                    yBuffer = ByteBuffer.allocate(yarraySize);
                    uBuffer = ByteBuffer.allocate(uvarraySize);
                    vBuffer = ByteBuffer.allocate(uvarraySize);
                }
            }

            // Called on every frame with a positive size, not only the first, so the listener must
            // tolerate repeated calls.
            if (mListener != null) {
                mListener.onPlayStart();
            }
        }
    }

    private void scaleVideo(float widScale, float scale, float scaleMoveX, float scaleMoveY){

        prog.createBuffers(new float[]{
                -widScale*((scale-1)+1-scaleMoveX), -((scale-1) + 1-scaleMoveY),
                widScale*((scale-1)+1+scaleMoveX), -((scale-1) + 1-scaleMoveY),
                -widScale*((scale-1)+1-scaleMoveX), (scale-1) + 1+scaleMoveY,
                widScale*((scale-1)+1+scaleMoveX), (scale-1) + 1+scaleMoveY,
        });
        System.out.println("TEST>>>>>>"+widScale);
    }

    /**
     * Copies the planes into the current buffers. Each input array must fit its buffer, which
     * holds because both are sized from the same width and height. Nothing is copied before the
     * first positive size has allocated the buffers.
     */
    public void update(byte[] ydata, byte[] udata, byte[] vdata) {
        synchronized (this) {
            if (yBuffer != null && uBuffer != null && vBuffer != null) {
                yBuffer.clear();
                uBuffer.clear();
                vBuffer.clear();
                yBuffer.put(ydata, 0, ydata.length);
                uBuffer.put(udata, 0, udata.length);
                vBuffer.put(vdata, 0, vdata.length);
            }
        }

        // Renders are requested only when a surface is attached and always-refresh is on.
        if (mTargetSurface != null && isAlwaysRefresh) {
            mTargetSurface.requestRender();
        }
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        this.mListener = listener;
    }

    /**
     * Only changes the letterboxing computed on the next update(int, int); the GL viewport is set
     * separately in onSurfaceChanged.
     */
    public void updateWidthHeight(int width,int height){
        this.mSurfaceWidth = width;
        this.mSurfaceHeight = height;
    }

    /**
     * The view must not be null, since a render is requested on it at once.
     */
    public void setSurfaceView(GLSurfaceView view) {
        mTargetSurface = view;
        mTargetSurface.requestRender();
    }

    public boolean isAlwaysRefresh() {
        return isAlwaysRefresh;
    }

    /**
     * Requests a render right away so the change shows without waiting for the next frame.
     */
    public void setAlwaysRefresh(boolean alwaysRefresh) {
        isAlwaysRefresh = alwaysRefresh;
        if (mTargetSurface != null) {
            mTargetSurface.requestRender();
        }
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public boolean isGetFrameAble() {
        return getFrameAble;
    }

    public void setGetFrameAble(boolean getFrameAble) {
        this.getFrameAble = getFrameAble;
    }


}
