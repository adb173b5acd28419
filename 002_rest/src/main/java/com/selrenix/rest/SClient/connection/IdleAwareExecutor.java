/*
 * Runs submitted work on a thread pool (one thread with the public constructor) and, whenever no
 * submitted task is waiting, keeps resubmitting a single idle action so that it repeats between
 * real work. The idleTasks counter rises on each submission and falls in beforeExecute, so it
 * counts tasks that are queued but not yet started. startIdle submits only when that count is
 * below one. Each submit calls stopIdle, which stops the idle action on a separate thread and
 * holds off any restart through the stopping flag. afterExecute and connection state changes call
 * startIdle again, and shutdownNow tells pending server actions that they failed.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.SClient.action.CollectionUpdateAction2;
import com.selrenix.rest.SClient.Actions.ServerAction;
import com.selrenix.rest.SClient.Actions.ServerResponse;
import com.selrenix.rest.SClient.logging.LogSetup;
import com.selrenix.rest.crypt.CryptException;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IdleAwareExecutor extends ThreadPoolExecutor implements StateListener{

    protected static Logger logger = LogSetup.getLogger(IdleAwareExecutor.class);

    LinkedBlockingQueue<Runnable> queue;
    /**
     * Set by onStateChanged; while false, startIdle submits nothing.
     */
    private boolean idleEnabled = true;

    private CollectionUpdateAction2 idleAction;

    public Thread idleThread;

    /**
     * True from the moment stopIdle starts its stop thread until that thread clears it about 100
     * ms after stop(); startIdle does nothing while it is set.
     */
    public  boolean stopping = false;

    private Thread stopThread;

    /**
     * The last thread seen in beforeExecute; submit only compares it with the caller to log
     * submissions from other threads.
     */
    public  Thread workerThread;


    /**
     * Counts tasks submitted but not yet started. For example, submitting A from 0 gives 1, A
     * starting gives 0, and afterExecute then resubmits the idle action, giving 1 until that
     * action starts.
     */
    private AtomicInteger idleTasks = new AtomicInteger(0);
    /**
     * Epoch milliseconds of the latest submit or idle submission.
     */
    private AtomicLong lastUsed = new AtomicLong(0);

    public  long getLastUsedTime() {
        return lastUsed.get();
    }

    public int getIdleTasks() {
        return idleTasks.get();
    }




    IdleAwareExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, LinkedBlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize,keepAliveTime, unit,workQueue);
        this.queue = workQueue;
    }


    public IdleAwareExecutor(LinkedBlockingQueue<Runnable> queue) {
        // A single worker with no timeout, so tasks, the idle action included, run one at a time
        // in queue order.
        super(1, 1, 0L, TimeUnit.MILLISECONDS, queue);
        this.queue = queue;
    }



    @Override
    protected void afterExecute(Runnable r, Throwable t) {

        if (t!=null){
            logger.log(Level.SEVERE,"Executor Exception ", t);
        }
        try {
            logger.log(Level.FINE,"After Excecute.. workers" + super.getActiveCount());

            // Runs after every task, the idle action included, so the idle action is resubmitted
            // each time it finishes as long as nothing else is queued.
            startIdle();
        }finally {
            super.afterExecute(r,t);
        }

    }



    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // The task leaving the queue is no longer pending, whatever kind of task it is.
        idleTasks.decrementAndGet();
        logger.log(Level.FINE," !!!!! bevore exceute" + super.getActiveCount());
        workerThread = Thread.currentThread();
        super.beforeExecute(t, r);
    }

    public void setConnection(ConnectionState connection) {}

    @Override
    public void onStateChanged(ConnectionState connection, Boolean _idleEnabled) {
        // Stored first so that startIdle sees the new value.
        this.idleEnabled = _idleEnabled;
        if (_idleEnabled) {
            startIdle();
        }else{
            stopIdle();
        }


    }


    public void setIdleAction(CollectionUpdateAction2 idleAction) {

        // A null argument keeps any earlier action but still tries to start idling.
        if (idleAction != null) {

            this.idleAction = idleAction;
            this.idleAction.setExecutor(this);
        }
        startIdle();
    }

    private synchronized void startIdle() {

        if (idleAction==null)
            return;

        if (idleAction != null && !this.stopping && this.idleEnabled && idleTasks.get()<1 )  {
            logger.log(Level.FINE,"\n Start IDle myCount: " + idleTasks.get());

            if (idleThread != null && idleThread.isAlive()) {
            }

            // Reset so that stopIdle, which skips an action marked stopped, will act on this run.
            idleAction.stopped=false;

            // drop a still queued idle action before submitting it again
            try {

                if (super.remove(idleAction)) {
                    idleTasks.decrementAndGet();
                }

            }catch (Exception e){
                logger.log(Level.INFO,"start Idle Action", e);
            }

            try {
                // Uses the superclass submit so this submission neither triggers stopIdle nor is
                // counted twice, as the override would do.
                Future<?> f = super.submit(idleAction);

                if ( f!=null) {
                    lastUsed.getAndSet(System.currentTimeMillis());
                    idleTasks.incrementAndGet();
                }
                logger.log(Level.FINE,"Submit Idle Action");


            }catch (Exception e){
                logger.log(Level.INFO,"start Idle Action", e);
            }

        }

    }

    public void stopIdle() {
        logger.log(Level.FINE, "Stopp Idle Action" + (idleAction != null) + " ");

        if (this.idleAction == null)
            return;


        // stops the idle action on its own thread, then restarts idling if nothing else runs
        Runnable task = new Runnable() {
            @Override
            public void run() {


                if (idleAction != null) {

                    try {
                        logger.log(Level.FINE, "Stopp Idle Action NOWWWW" + (idleAction != null) + " ");

                        idleAction.stop();

                    } finally {

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                        }

                        // Cleared between two short pauses so that startIdle stays blocked while
                        // stop takes effect; a submit during the second pause sets stopping again
                        // and cancels the restart below.
                        stopping = false;

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                        } finally {


                            if (!stopping) {

                                // Restarts only when no worker is busy; otherwise afterExecute
                                // restarts idling when that task ends.
                                if (getActiveCount() < 1) {

                                    startIdle();
                                }
                            }
                        }

                    }

                }
            }
        };

        // Skipped when the action is marked stopped; startIdle clears that mark before each new
        // run.
        if (idleAction!=null && !idleAction.stopped) {
            this.stopping = true;
            stopThread = new Thread(task);
            stopThread.start();
        }

    }

    @Override
    public List<Runnable> shutdownNow() {
        // The superclass returns the tasks that were still queued, and none of them will run.
        List<Runnable>  l =super.shutdownNow();


        for(Runnable r:l){
            // submit queued the action inside a SubmittedTask
            if (r instanceof ActionExecutor.SubmittedTask) r = ((ActionExecutor.SubmittedTask<?>) r).task;
            // Each pending ServerAction is told that it failed, with a ClientException both in the
            // response and as the error; the returned list still holds the wrappers, not the
            // unwrapped actions.
            if (r instanceof ServerAction){
                ((ServerAction) r).notifyListeners(new ServerResponse(new ClientException( new CryptException("ShutdownExcecutor"))),new ClientException(new CryptException("ShutdownExcecutor")));
            }
        }
        return  l;
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable task, T value) {
        // Wrapping each task in a SubmittedTask lets shutdownNow reach the original Runnable.
        return new ActionExecutor.SubmittedTask<>(task, value);
    }




    @Override
    public Future<?> submit(Runnable task) {

        if (!(workerThread==Thread.currentThread())){
            logger.log(Level.FINE," Sumbimt anderer thread  und" + task.toString());
        }

        logger.log(Level.FINE," Excecute " + super.getActiveCount() + " und" + task.toString());

        // Counted before the stop request so that a startIdle call from a finishing task sees a
        // pending task and does not resubmit.
        idleTasks.incrementAndGet();
        stopIdle();

         lastUsed.getAndSet(System.currentTimeMillis());

         // Once shutdown is under way, work is refused with this exception instead of the pool's
         // own rejection.
         if (!this.isTerminating() && !this.isTerminated()) {
             return super.submit(task);
         }
         throw new UnsupportedOperationException("Excecutor is Terminating");


    }


}
