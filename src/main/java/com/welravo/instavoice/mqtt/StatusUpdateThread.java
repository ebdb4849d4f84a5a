/*
 * Reports guids that are not confirmed within about five seconds. enqueue puts a guid in both a
 * pending queue and an in-flight queue. The thread takes each pending guid and waits up to five
 * seconds; if cancel has not removed the guid from the in-flight queue by then, it sends an
 * update_err_status request to the engine and raises MqttIntentService.failureCount. A "stop"
 * entry ends the loop and clears both queues.
 */
package com.welravo.instavoice.mqtt;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;

import java.util.concurrent.LinkedBlockingQueue;

public class StatusUpdateThread extends Thread {

    private static StatusUpdateThread instance;
    static boolean stopRequested;
    LinkedBlockingQueue<String> pendingQueue = new LinkedBlockingQueue<String>();
    LinkedBlockingQueue<String> inFlightQueue = new LinkedBlockingQueue<String>();
    Object lock = new Object();

    /**
     * Creates and starts the thread on first use; after shutdown clears instance, the next call
     * starts a new one.
     */
    public static StatusUpdateThread getInstance() {
        if (null != instance) {
            return instance;
        } else {
            instance = new StatusUpdateThread();
            instance.start();
            return instance;
        }
    }

    /**
     * The stop entry wakes a blocked take, and notify cuts short a five-second wait in progress.
     */
    public static void shutdown() {
        if(null != instance && !stopRequested) {
            synchronized (instance) {
                try {
                    instance.enqueue("stop");
                    instance.notify();
                    stopRequested = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            instance = null;
        }
    }


    @Override
    public void run() {
        stopRequested = false;
        while(!stopRequested){
            try {
                String item ;
                item = pendingQueue.take();
                if ("stop".equals(item)) {
                    break;
                }
                synchronized (this) {
                    try {
                        wait(5000);
                    }  catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Same lock as cancel, so a guid cancelled during the check is not also reported.
                synchronized (lock) {
                    if (inFlightQueue.contains(item)) {
                        ServiceRequest req = new ServiceRequest();
                        req.action = "update_err_status";
                        req.json = item;
                        Engine.getInstance().addEngineEvent(1, 148, req);
                        MqttIntentService.failureCount++;
                        inFlightQueue.remove(item);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        inFlightQueue.clear();
        pendingQueue.clear();
    }

    public void enqueue(String itemToDispatch) {
        synchronized (lock) {
            pendingQueue.add(itemToDispatch);
            inFlightQueue.add(itemToDispatch);
        }
    }

    public void cancel(String item) {
        synchronized (lock) {
            pendingQueue.remove(item);
            inFlightQueue.remove(item);
        }
    }

}
