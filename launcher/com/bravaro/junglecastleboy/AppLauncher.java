/*
 * The start: plays Android's part for this app under Robolectric, and no more. It starts the
 * manifest's MAIN/LAUNCHER activity and each activity the app asks for, pauses the one below, and
 * when one finishes hands its result to the one that asked and resumes the one below. Taps come
 * from standard input, one a line: the text of a button or check box on the screen or in a showing
 * dialog, or "back". After each step it prints the top activity, its texts and buttons, any showing
 * dialog and what the app logged. The app's preferences are kept in target/app-data between starts.
 */
package com.bravaro.junglecastleboy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher{

	public static void main(String[] args){
		Result result = new JUnitCore().run(Request.method(AppLauncher.class, "run"));
		for(Failure failure : result.getFailures()){
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private static final Set<String> FRAMEWORK_TAGS = new HashSet<String>(Arrays.asList("LifecycleMonitor", "WindowOnBackDispatcher", "OverlayConfig"));

	/** An activity on the stack, with the request code it was started for (-1: none) and by whom. */
	private static class Entry{
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		final Entry caller;
		boolean resumed = true;

		Entry(ActivityController<? extends Activity> controller, int requestCode, Entry caller){
			this.controller = controller;
			this.requestCode = requestCode;
			this.caller = caller;
		}

		Activity activity(){
			return controller.get();
		}
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	private Activity lastActivity;
	private int logsShown = 0;
	/** What the app asked for that no activity here handles, such as a store page. */
	public final List<Intent> unhandled = new ArrayList<Intent>();

	@Test
	public void run() throws Exception{
		File saved = new File("target/app-data/shared_prefs");
		File preferences = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
		copy(saved, preferences);
		Set<Thread> threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		
		launch();
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String tap;
		while(!stack.isEmpty() && (tap = in.readLine()) != null){
			System.out.println("> " + tap);
			step(tap.trim());
			show();
		}
		// Work the app started in threads of its own (the config fetch) ends, within ten seconds,
		// before its data is kept.
		long deadline = System.currentTimeMillis() + 10000;
		for(Thread thread : Thread.getAllStackTraces().keySet()){
			if(!threadsBefore.contains(thread) && !thread.isDaemon() && !(thread instanceof android.os.HandlerThread)){
				thread.join(Math.max(1, deadline - System.currentTimeMillis()));
			}
		}
		copy(preferences, saved);
	}

	/** Starts the manifest's MAIN/LAUNCHER activity and what it asks for. */
	public void launch() throws Exception{
		start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), -1, null);
		settle();
	}

	/** One tap of the user's, and what follows from it. */
	public void step(String tap) throws Exception{
		tap(tap);
		settle();
	}

	/** The activity on top, or null when none is left. */
	public Activity top(){
		return stack.isEmpty() ? null : topEntry().activity();
	}

	private void start(Intent intent, int requestCode, Entry caller) throws Exception{
		if(intent.getComponent() == null){
			android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if(info == null){
				System.out.println("(the app asked for " + intent.getDataString() + "; nothing here handles it)");
				unhandled.add(intent);
				return;
			}
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		if(!stack.isEmpty() && topEntry().resumed){
			topEntry().controller.pause();
			topEntry().resumed = false;
		}
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Entry entry = new Entry(Robolectric.buildActivity(activityClass, intent), requestCode, caller);
		stack.add(entry);
		lastActivity = entry.activity();
		entry.controller.create().start().postCreate(null).resume().visible();
	}

	/** Starts what the app asked for and closes what it finished, until nothing changes. */
	private void settle() throws Exception{
		boolean changed = true;
		while(changed){
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			// Robolectric hands the latest first; Android starts them in the order asked, each
			// for the activity on top when the app asked.
			List<IntentForResult> started = new ArrayList<IntentForResult>();
			for(IntentForResult next; (next = shadowOf(lastActivity).getNextStartedActivityForResult()) != null; ){
				started.add(0, next);
			}
			Entry caller = stack.isEmpty() ? null : topEntry();
			for(IntentForResult next : started){
				start(next.intent, next.requestCode, caller);
				changed = true;
			}
			if(changed){
				continue;
			}
			for(int i = stack.size() - 1; i >= 0; i--){
				Entry entry = stack.get(i);
				if(entry.activity().isFinishing()){
					close(i);
					changed = true;
					break;
				}
			}
		}
	}

	private void close(int index){
		Entry entry = stack.remove(index);
		if(entry.resumed){
			entry.controller.pause();
		}
		entry.controller.stop().destroy();
		if(entry.requestCode >= 0 && stack.contains(entry.caller)){
			shadowOf(entry.caller.activity()).callOnActivityResult(entry.requestCode,
					shadowOf(entry.activity()).getResultCode(), shadowOf(entry.activity()).getResultIntent());
		}
		if(index == stack.size() && !stack.isEmpty()){
			Entry below = topEntry();
			if(!below.activity().isFinishing()){
				below.controller.resume();
				below.resumed = true;
			}
		}
	}

	private void tap(String tap){
		if(tap.equals("back")){
			Activity activity = topEntry().activity();
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			return;
		}
		View view = find(tap);
		if(view != null){
			view.performClick();
		}else{
			System.out.println("(nothing to tap called \"" + tap + "\")");
		}
	}

	/** The button or check box with this text in a showing dialog or on the top screen, or null. */
	public View find(String text){
		List<View> roots = new ArrayList<View>();
		for(Dialog dialog : showingDialogs()){
			roots.add(dialog.getWindow().getDecorView());
		}
		roots.add(topEntry().activity().getWindow().getDecorView());
		for(View root : roots){
			View view = find(root, text);
			if(view != null){
				return view;
			}
		}
		return null;
	}

	private View find(View view, String text){
		if(view.isShown() && view instanceof Button && text.equals(((Button)view).getText().toString())){
			return view;
		}
		if(view instanceof ViewGroup){
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++){
				View found = find(((ViewGroup)view).getChildAt(i), text);
				if(found != null){
					return found;
				}
			}
		}
		return null;
	}

	private void show(){
		if(stack.isEmpty()){
			System.out.println("== no activity left");
		}else{
			System.out.println("== " + topEntry().activity().getClass().getName());
			print(topEntry().activity().getWindow().getDecorView());
			for(Dialog dialog : showingDialogs()){
				System.out.println("   dialog:");
				print(dialog.getWindow().getDecorView());
			}
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for(; logsShown < logs.size(); logsShown++){
			ShadowLog.LogItem item = logs.get(logsShown);
			if(!FRAMEWORK_TAGS.contains(item.tag)){
				System.out.println("   log " + item.tag + ": " + item.msg);
			}
		}
	}

	private void print(View view){
		if(!view.isShown()){
			return;
		}
		if(view instanceof CheckBox){
			System.out.println("   [" + (((CheckBox)view).isChecked() ? "x" : " ") + "] " + ((CheckBox)view).getText());
		}else if(view instanceof Button){
			System.out.println("   [" + ((Button)view).getText() + "]");
		}else if(view instanceof TextView && ((TextView)view).getText().length() > 0){
			System.out.println("   " + ((TextView)view).getText());
		}else if(view instanceof ViewGroup){
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++){
				print(((ViewGroup)view).getChildAt(i));
			}
		}
	}

	private List<Dialog> showingDialogs(){
		List<Dialog> dialogs = new ArrayList<Dialog>();
		for(Dialog dialog : ShadowDialog.getShownDialogs()){
			if(dialog.isShowing()){
				dialogs.add(dialog);
			}
		}
		return dialogs;
	}

	private Entry topEntry(){
		return stack.get(stack.size() - 1);
	}

	private static void copy(File from, File to) throws Exception{
		File[] files = from.listFiles();
		if(files == null){
			return;
		}
		to.mkdirs();
		for(File file : files){
			Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
