/*
 * Keeps one MQTT connection per client id alive: connect() builds the client, subscribes to a
 * topic named after the id, and starts a timer that publishes the id to a keepalive topic. Every
 * failure in connecting or publishing, a subscribe attempt without a live connection, and every
 * lost connection go to reConnect(), which cancels the keep-alive task and posts connect() on
 * mHandler after a growing delay. Incoming messages go to the single listener set by the caller.
 * mqttClient, mTimer and the delay are touched both from mHandler's thread and from the Timer
 * thread; only connect() is synchronized.
 */
package com.torlerix.owner.util;

import android.os.Handler;
import android.util.Log;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttBrokerUnavailableException;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class MqttClientUtil {

    private static final boolean DEBUG = true;
    public static final String TAG = MqttClientUtil.class.getCanonicalName();
    private static final String DEFAULT_MQTT_BROKER_HOST = "push.example";
    private static final int DEFAULT_MQTT_BROKER_PORT_NUM = 1883;
    /**
     * Prefix shared by the client identifier, the subscribed topic and the keepalive topic; it is
     * public and not final, so changing it affects every instance's later connects.
     */
    public static String MQTT_CLIENT_ID = "51shun";
    private static MqttPersistence MQTT_PERSISTENCE = null;
    private static boolean MQTT_CLEAN_START = true;
    /**
     * 60 * 15 = 900, passed to connect() as the keep-alive value.
     */
    private static short MQTT_KEEP_ALIVE = 60 * 15; 
    /**
     * Holds one entry per topic in the subscribe array, and subscribeToTopic always passes exactly
     * one topic.
     */
    private static int[] MQTT_QUALITIES_OF_SERVICE = { 0 } ; 
    private static int MQTT_QUALITY_OF_SERVICE = 0; 
    private static boolean MQTT_RETAINED_PUBLISH = false; 
    /**
     * 28 minutes in milliseconds between keepalive publishes by mTimer.
     */
    private static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 28; 
    /**
     * Retry delays used by reConnect(): start at 10 s, grow by 10 s while below 60 s, then by 60
     * s, and never exceed 30 minutes.
     */
    private static final long INITIAL_RETRY_INTERVAL = 1000 * 10;
    private static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60 * 30;
    private static final long SECOND_RETRY_INTERVAL = 1000 * 60;
    private String mClientId;
    private String mBrokerHost;
    private int mBrokerPort;
    /**
     * Delay of the next retry; 0 means the next failure starts at INITIAL_RETRY_INTERVAL, and a
     * connect() that reaches the end of its try block resets it to 0.
     */
    private long mReConnectDelayMillis;
    
    private IMqttClient mqttClient = null;
    
    /**
     * Created with the constructing thread's Looper, so that thread must have one, and every
     * scheduled reconnect runs on it.
     */
    private Handler mHandler = new Handler();
    
    private Timer mTimer;
    private KeepAliveTimerTask mKeepAliveTimerTask;
    /**
     * Posted only by reConnect(); disconnect() removes it, and reConnect() removes it before each
     * new post, so at most one retry is pending.
     */
    private Runnable mReConnectRunnable = new Runnable() {
        @Override
        public void run() {
            Log("ReConnectRunnable run() .... "+System.currentTimeMillis());
            Log(Thread.currentThread().getName());
            connect();
        }
    };
    
    /**
     * publishArrived forwards every message unchanged to the listener when one is set;
     * connectionLost schedules a retry with the current backoff.
     */
    private MqttSimpleCallback mMqttSimpleCallback = new MqttSimpleCallback() {
        public void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception {
            Log("publishArrived() ....");
            Log("arg0)...."+topicName);
            Log("arg1 ...."+payload);
            Log("arg2 ...."+qos);
            Log("arg3 ...."+retained);
            Log(Thread.currentThread().getName());
            //处理接收到的信息
            if(mMqttClientUtilListener!=null){
                mMqttClientUtilListener.receiverMessage(topicName, payload, qos, retained);
            }
        }
        public void connectionLost() throws Exception {
            Log("connectionLost() ....");
            reConnect();
        }
    }; 
    
    private MqttClientUtilListener mMqttClientUtilListener; 
    
    /**
     * Uses the default host and port; all three constructors end in initValue(), so the retry
     * delay starts at 0.
     */
    public MqttClientUtil(String clientId){
        this.mClientId = clientId;
        this.mBrokerHost = DEFAULT_MQTT_BROKER_HOST;
        this.mBrokerPort = DEFAULT_MQTT_BROKER_PORT_NUM;
        initValue();
    }
    
    public MqttClientUtil(String clientId, String brokerHost) {
        this.mClientId = clientId;
        this.mBrokerHost = brokerHost;
        this.mBrokerPort = DEFAULT_MQTT_BROKER_PORT_NUM;
        initValue();
    }

    public MqttClientUtil(String clientId, String brokerHost, int brokerPort) {
        this.mClientId = clientId;
        this.mBrokerHost = brokerHost;
        this.mBrokerPort = brokerPort;
        initValue();
    }
    
    protected void initValue() {
        mReConnectDelayMillis = 0;
    }
    
    public void setMqttClientUtilListener(MqttClientUtilListener mqttClientUtilListener) {
        this.mMqttClientUtilListener = mqttClientUtilListener;
    }

    /**
     * Closes and drops the client, cancels the Timer and removes any pending retry. A cancelled
     * Timer cannot be scheduled again, so it is nulled for startKeepAlives to recreate. Only
     * MqttPersistenceException is caught here, and the client reference is dropped either way.
     */
    public void disconnect() {
        Log("disconnect...");
        if(mqttClient!=null){
            try {
                mqttClient.disconnect();
            } catch (MqttPersistenceException e) {
                String error=e.getMessage()!=null?e.getMessage():"NULL";
                Log("MqttPersistenceException: "+ error, e);
            }
            mqttClient=null;
        }
        
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }

        mHandler.removeCallbacks(mReConnectRunnable);

    }
    
    /**
     * synchronized so that a retry on the handler thread and a direct call cannot build two
     * clients at the same time.
     */
    public synchronized void connect() {
        Log("connect() ....");
        Log(Thread.currentThread().getName());
        String brokerHostPort = "tcp://" + this.mBrokerHost + "@" + this.mBrokerPort;
        try {
            // The client being replaced is closed first; the broker would drop it for sharing the
            // client id, and its connectionLost would schedule yet another reconnect.
            disconnect();
            mqttClient = MqttClient.createMqttClient(brokerHostPort, MQTT_PERSISTENCE);
            Log("connect to:" + brokerHostPort);
            //register mqqtclient to receive msg
            String iden = MQTT_CLIENT_ID+"/"+mClientId;
            if(mqttClient != null){
                mqttClient.connect(iden, MQTT_CLEAN_START, MQTT_KEEP_ALIVE);
                mqttClient.registerSimpleHandler(mMqttSimpleCallback);
            }
            String mqttTopicName = MQTT_CLIENT_ID+"/"+this.mClientId;
            // A subscribe error lands in the catches below; when the client is not connected,
            // subscribeToTopic schedules a retry itself and returns normally.
            subscribeToTopic(mqttTopicName);
            Log("Connection established to " + this.mBrokerHost + " on topic " + mqttTopicName);
            // Clear mReConnectDelay
            mReConnectDelayMillis = 0;
            // Start KeepAlive
            startKeepAlives();
        } catch (MqttPersistenceException e) {
            String error=e.getMessage()!=null?e.getMessage():"NULL";
            Log("MqttPersistenceException: "+ error, e);
            reConnect();
        } catch (MqttBrokerUnavailableException e) {
            String error=e.getMessage()!=null?e.getMessage():"NULL";
            Log("MqttBrokerUnavailableException: "+ error, e);
            reConnect();
        } catch (MqttNotConnectedException e) {
            String error=e.getMessage()!=null?e.getMessage():"NULL";
            Log("MqttNotConnectedException: "+ error, e);
            reConnect();
        } catch (MqttException e) {
            String error=e.getMessage()!=null?e.getMessage():"NULL";
            Log("MqttException: "+ error, e);
            reConnect();
        }
    }
    
    /**
     * Restarts the backoff from its first step: the delay becomes 10 s and a retry is queued,
     * replacing any pending one.
     */
    public void resetReConnectDelayMillis() {
        mReConnectDelayMillis = 0;
        reConnect();
    }
    
    /**
     * Worked sequence from 0: 10 s, 20 s, 30 s, 40 s, 50 s, 60 s, then 120 s, 180 s and so on in
     * 60 s steps until capped at 1,800,000 ms. Only the keep-alive task is cancelled, so mTimer
     * stays alive for the next startKeepAlives.
     */
    private void reConnect() {
        Log("reConnect() ....");
        Log(Thread.currentThread().getName());
        
        if(mKeepAliveTimerTask!=null){
            mKeepAliveTimerTask.cancel();
            mKeepAliveTimerTask = null;
        }
        if(mReConnectDelayMillis==0){
            mReConnectDelayMillis = INITIAL_RETRY_INTERVAL;
        }
        else if(mReConnectDelayMillis<SECOND_RETRY_INTERVAL){
            mReConnectDelayMillis += INITIAL_RETRY_INTERVAL;
        }
        else {
            mReConnectDelayMillis += SECOND_RETRY_INTERVAL;
        }
        mReConnectDelayMillis = Math.min(mReConnectDelayMillis, MAXIMUM_RETRY_INTERVAL);
        
        Log("mReConnectDelayMillis = " + mReConnectDelayMillis);
        // Removing first keeps a single pending retry even when several failures arrive close
        // together.
        mHandler.removeCallbacks(mReConnectRunnable);
        mHandler.postDelayed(mReConnectRunnable, mReConnectDelayMillis);
    }
    
    /**
     * Schedules a retry instead of throwing when the client is missing or disconnected; otherwise
     * subscribes with the QoS array's single entry.
     */
    private void subscribeToTopic(String mqttTopicName) throws MqttException {
        Log("subscribeToTopic() ....");
        
        if ((mqttClient == null) || (!mqttClient.isConnected())) {
            // quick sanity check - don't try and subscribe if we don't have
            // a connection
            Log("Connection error" + "No connection");
            reConnect();
            
        } else {
            String[] mqttTopicNames = { mqttTopicName };
            mqttClient.subscribe(mqttTopicNames, MQTT_QUALITIES_OF_SERVICE);
        }
    }
    

    /**
     * Reuses mTimer when present and cancels any earlier task so only one publishes, then runs the
     * new task at once (delay 0) and every KEEP_ALIVE_INTERVAL after that.
     */
    private void startKeepAlives() {
        Log("startKeepAlives() ....");
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if(mKeepAliveTimerTask!=null){
            mKeepAliveTimerTask.cancel();
            mKeepAliveTimerTask = null;
        }
        mKeepAliveTimerTask = new KeepAliveTimerTask();
        mTimer.scheduleAtFixedRate(mKeepAliveTimerTask, 0, KEEP_ALIVE_INTERVAL);
    }

    /**
     * Publishes this client's id to MQTT_CLIENT_ID/keepalive; normally called from the Timer
     * thread.
     */
    public void sendKeepAlive() {
        Log("sendKeepAlive() ....");
        String iden = MQTT_CLIENT_ID+"/keepalive";
        publishToTopic(iden, mClientId);
    }

    /**
     * Every caught failure except IllegalArgumentException schedules a retry; an
     * IllegalArgumentException is only logged. getBytes() uses the platform default charset.
     */
    private void publishToTopic(String topicName, String message){
        Log("publishToTopic() ....");
        Log(Thread.currentThread().getName());
        if ((mqttClient == null) || (!mqttClient.isConnected())) {
            Log("No connection to public to");
            reConnect();
        } else {
            try 
            {
                mqttClient.publish(topicName, message.getBytes(), MQTT_QUALITY_OF_SERVICE, MQTT_RETAINED_PUBLISH);
            } 
            catch (MqttNotConnectedException e) {
                String error=e.getMessage()!=null?e.getMessage():"NULL";
                Log("MqttNotConnectedException: "+ error, e);
                reConnect();
            }
            catch (MqttPersistenceException e) {
                String error=e.getMessage()!=null?e.getMessage():"NULL";
                Log("MqttPersistenceException: "+ error, e);
                reConnect();
            }
            catch (IllegalArgumentException e) {
                String error=e.getMessage()!=null?e.getMessage():"NULL";
                Log("IllegalArgumentException: "+ error, e);
            }
            catch (MqttException e) {
                String error=e.getMessage()!=null?e.getMessage():"NULL";
                Log("MqttException: "+ error, e);
                reConnect();
            }
        }
    }

    
    /**
     * Implemented by the caller to receive each incoming message; a JSONException it throws
     * propagates out of publishArrived.
     */
    public interface MqttClientUtilListener{
        public void receiverMessage(String topicName, byte[] payload, int qos, boolean retained) throws JSONException;
    }
    
    /**
     * Runs on the Timer's own thread, not on mHandler's thread.
     */
    class KeepAliveTimerTask extends TimerTask {
        public void run() {
            Log("KeepAliveTimerTask run() ....");
            Log(Thread.currentThread().getName());
            sendKeepAlive();
        }
    }

    /**
     * DEBUG is a constant true, so every message is logged; the two-argument form logs at error
     * level when given a Throwable and at info level otherwise.
     */
    private void Log(String message) {
        if (DEBUG) {
            Log(message, null);
        }
    }

    private void Log(String message, Throwable e) {
        if (DEBUG) {
            if (e != null) {
                Log.e(TAG, message, e);

            } else {
                Log.i(TAG, message);
            }
        }
    }
}
