package com.example.breadQ;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * android-async-http 1.4.4 keeps a response handler only through a WeakReference once the answer is
 * posted to the main looper, so a GC before the test's looper runs loses the answer. Under test the
 * handler is also held here, as long as the message that carries it.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class LoopjResponderShadow {
	@RealObject
	private Object real;
	@SuppressWarnings("unused")
	private AsyncHttpResponseHandler responder;

	@Implementation
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void __constructor__(AsyncHttpResponseHandler responder) throws ClassNotFoundException {
		this.responder = responder;
		Class c = Class.forName("com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", false,
				getClass().getClassLoader());
		Shadow.invokeConstructor(c, real, ClassParameter.from(AsyncHttpResponseHandler.class, responder));
	}
}
