/*
 * Runnable pairing a ServerAction with a ResultListener that only records outcome flags. run marks
 * the task finished unless cancel came first, and cancel also aborts the held Apache
 * HttpRequestBase, if any.
 */
package com.selrenix.rest.SClient.connection;

import com.selrenix.rest.SClient.Actions.ServerAction;

import org.apache.http.client.methods.HttpRequestBase;

public class ActionTask implements Runnable{

        private ServerAction action;
        ResultListener listener;
        private boolean cancelled = false;
        private boolean finished = false;
        private HttpRequestBase request;


        public ActionTask(ServerAction Aact, ResultListener Ares) {

            action = Aact;
            listener = Ares;

        }
        
        /**
         * Implementation before beegin.. if the Task was cancelled before beegin we dont run
         */
        @Override
        public void run() {
            if (cancelled) return;

            finished = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isFinished() {
            return finished;
        }

        public void cancel() {
            // Setting this before run makes run return at once, so isFinished stays false.
            cancelled = true;
            if (request != null ) {
                request.abort();
            }
        }

}
