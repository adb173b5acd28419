/*
 * Runs client tasks on one worker thread by default and keeps a background idle action cycling
 * whenever nothing is waiting. submit counts a task as pending and asks the idle action to stop.
 * beforeExecute uncounts the task as it starts, and afterExecute resubmits the idle action once
 * the count is zero. onStateChanged starts the idle action when online and stops it when offline.
 * Queued tasks are wrapped as SubmittedTask so shutdownNow can reach unstarted ServerActions.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.SClient.http.CollectionUpdateAction2;
import com.selrenix.rest.data.DataException;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionExecutor extends ThreadPoolExecutor implements StateListener{

    static protected Logger log = LogSetup.getLogger(ActionExecutor.class);
    LinkedBlockingQueue<Runnable> queue;
   
    private boolean online = true;
    private CollectionUpdateAction2 idleAction;
    public Thread idleThread;
    /**
     * True while stopIdleAction's thread is cancelling; startIdleAction submits nothing until that
     * thread clears it.
     */
    public  boolean idleRunning = false;
    private Thread stopThread;
    public Thread lastThread;
    /**
     * Counts tasks that are submitted but not yet started. Example: two submits while the worker
     * is busy give 2, and the count falls to 0 once both have begun.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Time of the latest submit or idle resubmit; ServerMonitor reads it to detect a quiet client.
     */
    private AtomicLong lastSubmitTime = new AtomicLong(0);
    
    ActionExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, LinkedBlockingQueue<Runnable> linkedBlockingQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit,  linkedBlockingQueue );
        this.queue = linkedBlockingQueue;
    }

    public ActionExecutor(LinkedBlockingQueue<Runnable> linkedBlockingQueue) {
        super(1, 1, 0L, TimeUnit.MILLISECONDS,  linkedBlockingQueue);
        this.queue = linkedBlockingQueue;
    }
    

    public long getLastSubmitTime() {
        return lastSubmitTime.get();
    }
    
    public int getPendingCount(){
        return pendingCount.get();
    }

    public void handleState(ConnectionState state) {

    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        if (t != null) {
            log.log(Level.SEVERE, "Executor Exception ", t);
        }
        try {
            log.log(Level.FINE, "After Excecute.. workers"+super.getActiveCount());
            // start idle
            startIdleAction();
        } finally {
            super.afterExecute(r, t);
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // Every task, the idle action too, was counted once when it was queued.
        pendingCount.decrementAndGet();
        log.log(Level.FINE, " !!!!! bevore exceute"+super.getActiveCount());
        lastThread = Thread.currentThread();
        super.beforeExecute(t, r); 
        
    }

    @Override
    public void onStateChanged(ConnectionState state, Boolean online) {
        // Stored first so startIdleAction sees the new flag.
        this.online = online;
        if (online) {
            startIdleAction();
        } else {
            stopIdleAction();
        }
    }

    /**
     * A null argument keeps the current idle action but still tries to start it.
     */
    public void setIdleAction(final CollectionUpdateAction2 action) {
        if (action != null) {
            idleAction = action;
            idleAction.setExecutor(this);
        }
        startIdleAction();
        
    }

    /**
     * Synchronized so the worker and the stop thread cannot both submit it. Using super.submit
     * skips this class's submit, so no stop request follows, and the pending count is raised here
     * only when a Future comes back.
     */
    private synchronized void startIdleAction() {
        if(idleAction==null)return;
        if (idleAction != null && !idleRunning &&online && pendingCount.get()<1) {
                log.log(Level.FINE, "\n Start IDle myCount: "+pendingCount.get());
                if(idleThread!=null && idleThread.isAlive()){
                }
                idleAction.stopped = false;
                try{
                // Takes out a queued copy first and undoes its pending count, so the action is not
                // queued twice.
                if(super.remove(idleAction)) pendingCount.decrementAndGet();
                }catch(Exception ey){
                    log.log(Level.INFO, "start Idle Action", ey);
                }
                try{
                Future<?> la = super.submit(idleAction);
                if(la!=null){
                    lastSubmitTime.getAndSet(System.currentTimeMillis());
                    pendingCount.incrementAndGet();
                }
                log.log(Level.FINE, "Submit Idle Action");
                }catch(Exception ey){
                    log.log(Level.INFO, "start Idle Action", ey);
                }   
        }
    }

    /**
     * Cancels on a new thread so submit does not wait. The thread cancels, pauses 100 ms, clears
     * idleRunning, pauses another 100 ms, then restarts only if no worker is active. A throwing
     * cancel takes the same path before rethrowing. Nothing starts if the action is already
     * stopped.
     */
    public void stopIdleAction() {
        log.log(Level.FINE, "Stopp Idle Action"+(idleAction != null)+" ");
        if(idleAction==null)return;
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if(idleAction!=null){
                try {
                    log.log(Level.FINE, "Stopp Idle Action NOWWWW"+(idleAction != null)+" ");
                    idleAction.cancel();
                } catch (Throwable e) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                   }
                    idleRunning =false;
                    try {
                       Thread.sleep(100);
                    } catch (InterruptedException ex) {
                   }finally{
                       if(!idleRunning && getActiveCount()<1) startIdleAction();
                   }
                    throw e;
                }
                try {
                        Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                 idleRunning =false;
                 try {
                    Thread.sleep(100);
                 } catch (InterruptedException ex) {
                  return;
                }finally{
                    if(!idleRunning && getActiveCount()<1) startIdleAction();
                }
             }
           }
        };
        
        if (idleAction != null && !idleAction.stopped) {
            
            idleRunning = true;
            stopThread = new Thread(run);
            stopThread.start();
            

        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        // Queued tasks are SubmittedTask wrappers from newTaskFor. Each unstarted ServerAction
        // gets a response and a fatal CODE_DATA_EXCEPTION error. The returned list keeps the
        // wrappers.
        List<Runnable> remaining = super.shutdownNow();
        for (Runnable task : remaining) {
            // submit queued the action inside a SubmittedTask
            if (task instanceof SubmittedTask) task = ((SubmittedTask<?>) task).task;
            if (task instanceof ServerAction) {
                ((ServerAction) task).notifyListeners(new ServerResponse(new ClientException(new DataException("ShutdownExcecutor"))), new ClientException(new DataException("ShutdownExcecutor")));
            }
        }
        return remaining;
    }

    /**
     * The FutureTask that submit queues, keeping the submitted task for shutdownNow; IdleAwareExecutor
     * queues it too.
     */
    static class SubmittedTask<T> extends FutureTask<T> {
        final Runnable task;

        SubmittedTask(Runnable task, T value) {
            super(task, value);
            this.task = task;
        }
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable task, T value) {
        // Both submit paths build their Future here, so every queued task, the idle action
        // included, becomes a SubmittedTask.
        return new SubmittedTask<>(task, value);
    }
    
    @Override
    public Future<?> submit(Runnable r){
        if(lastThread!=Thread.currentThread()) // debug andere Thread submitted hintedure
          log.log(Level.FINE, " Sumbimt anderer thread  und"+r.toString());
        log.log(Level.FINE, " Excecute "+super.getActiveCount()+" und"+r.toString());
        // Counted before stopping the idle action, so a concurrent restart sees a non-zero count
        // and skips.
        pendingCount.incrementAndGet();
        // hindert bei pending count
        stopIdleAction();
        lastSubmitTime.getAndSet(System.currentTimeMillis());
        if(isTerminating() || isTerminated())throw new UnsupportedOperationException("Excecutor is Terminating");
        return super.submit(r);
    }
}
