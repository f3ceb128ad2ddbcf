/*
 * Client for one SOAP method. The constructor fixes the endpoint, namespace, SOAPAction and method
 * name. Each request builds its SoapObject on the calling thread, queues the HTTP call on a shared
 * single-thread executor and posts the outcome to the caller's Handler. The executor is static, so
 * calls from all instances in the process run strictly one after another. Results reach the caller
 * only through the Message fields, never as a return value.
 */
package com.soapwscall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * One SOAP method of a .NET web service. Calls run on a background thread, one at a time in the
 * order they were made, and each ends in exactly one Message to the caller's handler.
 */
public class WebServiceConnection {
	
	// One thread for all calls: closed orders sent before a list request are answered first.
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		// A daemon thread, so the worker never keeps the JVM alive by itself.
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "WebServiceConnection");
			thread.setDaemon(true);
			return thread;
		}
	});
	
	private String url;
	private String namespace;
	private String soapAction;
	private String methodName;
	
	public WebServiceConnection(String url, String namespace, String soapAction, String methodName) {
		this.url = url;
		this.namespace = namespace;
		this.soapAction = soapAction;
		this.methodName = methodName;
	}
	
	/**
	 * Calls the method with the given properties (null values are sent empty). The handler gets
	 * arg1 = a WebServiceCall code, arg2 = action and, on success, obj = the response SoapObject.
	 */
	public void requestWebServiceWithCallBack(Context context, final Handler handler, String[] propertyNames, 
			Object[] propertyValues, final int action) {
		final SoapObject request = new SoapObject(namespace, methodName);
		// Names and values are paired by index. The request is built here, before queueing, so
		// later changes to the array slots do not reach the call.
		for (int i = 0; i < propertyNames.length; i++)
			request.addProperty(propertyNames[i], propertyValues[i]);
		
		EXECUTOR.execute(new Runnable() {
			public void run() {
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				// Turns on ksoap2's .NET mode, matching the envelope to an ASP.NET-style service.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				
				// obtainMessage ties the message to this handler, so sendMessage delivers it on
				// the handler's thread and not on the worker.
				Message msg = handler.obtainMessage();
				msg.arg2 = action;
				try {
					new HttpTransportSE(url).call(soapAction, envelope);
					msg.arg1 = WebServiceCall.SUCCESSFUL_CALL_CODE;
					// obj is set only here; on either error it stays null, so callers check arg1
					// first.
					msg.obj = envelope.bodyIn;
				} catch (SoapFault fault) {
					// A SoapFault is an answer from the server, so it is kept apart from transport
					// failures.
					msg.arg1 = WebServiceCall.WEB_SERVICE_ERROR_CODE;
				} catch (Exception e) {
					// Every other exception, runtime ones included, becomes a connection error, so
					// each call sends exactly one message.
					msg.arg1 = WebServiceCall.CONNECTION_ERROR_CODE;
				}
				handler.sendMessage(msg);
			}
		});
	}
}
