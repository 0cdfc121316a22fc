package com.bravaro.junglecastleboy;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.BaseBundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Edits the wrapper's settings as a user of it would edit its Bundle lines: a string put under a
 * key of SETTINGS takes the value given there.
 */
@Implements(BaseBundle.class)
public class ShadowSettings{

	public static final Map<String, String> SETTINGS = new HashMap<String, String>();

	@RealObject
	private BaseBundle bundle;

	@Implementation
	protected void putString(String key, String value){
		reflector(BundleReflector.class, bundle).putString(key, SETTINGS.containsKey(key) ? SETTINGS.get(key) : value);
	}

	@ForType(BaseBundle.class)
	interface BundleReflector{
		@Direct
		void putString(String key, String value);
	}
}
