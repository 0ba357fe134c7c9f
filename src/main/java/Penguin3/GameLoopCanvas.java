/*
 * Base class for full-screen canvases that drive themselves from a background thread started in
 * the constructor. run sleeps while the canvas is hidden, animates and repaints an attached
 * ChoiceMenu, and calls the subclass's updateGame only while the state is RUNNING and no menu is
 * open, pacing each pass to frameDelay milliseconds. State changes go through the try methods,
 * each of which allows a single move. stopLoop ends the thread by setting STOPPED. Subclasses set
 * frameDelay and menu, and paint and handleKey forward to the menu when one exists.
 */
package Penguin3;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameLoopCanvas extends FullCanvas implements Runnable {

    private Thread loopThread = null;
    //状态对应的常数
    public static final byte
            STATE_IDLE = 0,
            STATE_RUNNING = 1,
            STATE_PAUSED = 2,
            STATE_RESUMING = 3,
            STATE_SUSPENDED = 4,
            STATE_STOPPED = 5;
    /**
     * Shared by every canvas and by ChoiceMenu. SplashCanvas overwrites these defaults with the
     * real canvas size.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    protected byte state = STATE_IDLE; // 当前状态
    protected int frameDelay = 0; //循环延迟
    private boolean hidden = false; // 屏幕可见性标记
    protected ChoiceMenu menu;
    protected MIDlet midlet;

    /**
     * The thread starts before the subclass constructor finishes, so run may first see frameDelay
     * 0 and IDLE, and then it just sleeps 50 ms per pass.
     */
    public GameLoopCanvas(MIDlet midlet) {
        this.midlet = midlet;
        loopThread = new Thread(this);
        loopThread.start();
    }

    byte getState() {
        return state;
    }

    void setFrameDelay(int fd) {
        frameDelay = fd;
    }

    protected abstract void updateGame();

    void show(Displayable dis) {
        // Setting the current screen again makes MicroEmulator hide it, which would stop the loop.
        if (Display.getDisplay(midlet).getCurrent() != dis) Display.getDisplay(midlet).setCurrent(dis);
    }

    public void run() {
        // startTime marks the start of the current frame and is reset after each paced sleep, so
        // the sleep covers only what is left of frameDelay.
        long startTime = System.currentTimeMillis(); //循环过程中需要比较循环时间参数，
        while (state != STATE_STOPPED) {
            try {
                if (hidden) {
                    Thread.sleep(10); //屏幕不可见时停住
                    continue;
                }
                if (menu != null) {
                    if (menu.isOpen()) {
                        menu.advanceBounce();
                        menu.repaintRegion(this);
                    } else if (menu.isRedrawPending()) {
                        menu.repaintRegion(this);
                    }
                }
                // An open menu suspends updateGame and skips the idle sleep, so the menu animates
                // at the pace of the frame timing below.
                if (menu == null || !menu.isOpen()) {
                    if (state != STATE_RUNNING) //非运行状态则直接让出CPU，
                    {
                        if (frameDelay > 0) {
                            Thread.sleep(frameDelay);  //由于线程需要占用CPU资源，在类似于等待状态（没有更新屏幕图形、音乐也不休息）还是让线程休息比较好，
                        } else {
                            Thread.sleep(50);
                        }
                        continue;
                    }
                    updateGame();
                }
                if (frameDelay > 0) {
                    long now = System.currentTimeMillis();
                    // For example, with frameDelay 400, a pass that took 30 ms sleeps 370 ms, and
                    // a pass over 400 ms does not sleep.
                    if (now - startTime < frameDelay) {
                        Thread.sleep(frameDelay - (now - startTime));
                    }
                    startTime = System.currentTimeMillis();                    
                } else if (state != STATE_RUNNING) {
                    Thread.sleep(50); // an open menu while idle or paused keeps animating
                } else {
                    // With frameDelay 0 while RUNNING, the loop ends after a single updateGame
                    // call.
                    state = STATE_STOPPED;
                    break;                    
                }
            } catch (Exception e) {
                // Any exception, including an interrupted sleep, is printed, and the loop carries
                // on with the next pass.
                e.printStackTrace();
            }            
        }
        loopThread = null;
    }

    boolean tryStartRunning() //成功转向running状态
    {
        if (state != STATE_IDLE) {   
            return false;
        }        
        state = STATE_RUNNING;
        return true;
    }

    protected void paint(Graphics g) {
        if (menu != null) {
            menu.paintMenu(g, state);
        }
    }

    protected int handleKey(int keyCode) //只对特殊键（方向键，功能键）的反应
    {
        if (menu == null) {
            return 0;  //不存在菜单
        } else {
            return menu.handleKey(keyCode);
        }
    }

    /**
     * Reports whether newState may follow the current state. The break cases and unlisted values
     * fall through to true, so PAUSED is allowed only from RUNNING, RESUMING only from IDLE, and
     * SUSPENDED only from PAUSED.
     */
    boolean isTransitionAllowed(byte newState) {
        switch (newState) {
            case STATE_IDLE: {
                return state == STATE_RUNNING || state == STATE_PAUSED; //stop和suspend不可使用
            }
            case STATE_RUNNING: {                
                return true;
            }
            case STATE_PAUSED: {
                if (state == STATE_RUNNING) { //运行才能，suspend不可使用
                    break;
                }                
                return false;
            }
            case STATE_RESUMING: {
                if (state == STATE_IDLE) { //stop才能，suspend不可使用
                    break;
                }
                return false;
            }
            case STATE_SUSPENDED: {
                if (state == STATE_PAUSED) {//必须是pause
                    break;
                }

                return false;
            }
            case STATE_STOPPED: {
                return true; // stop任意时刻都可以
            }
        }
        return true;
    }

    boolean tryResume() { //成功转向resume状态
        if (state != STATE_PAUSED) { //只支持pause-resume
            return false;
        }         
        state = STATE_RUNNING; //resume-run
        return true;
    }

    boolean tryIdle() {
        if (state == STATE_IDLE) { //只支持非idle-idle
            return false;
        }
        state = STATE_IDLE;
        return true;
    }

    boolean tryPause() { //成功转向pause状态
        if (state != STATE_RUNNING) { //只支持run-pause
            return false;
        }        
        state = STATE_PAUSED;
        return true;
    }

    void stopLoop() {
        // run sees STOPPED at its next loop check, so a sleep already in progress finishes first.
        state = STATE_STOPPED;
        loopThread = null;
    }

    void pauseRendering() {
        // Has the same effect as hideNotify: run idles in 10 ms sleeps until showNotify clears the
        // flag.
        hidden = true;
    }

    protected void hideNotify() {
        hidden = true;
    }

    protected void showNotify() {
        hidden = false;
    }    
}
