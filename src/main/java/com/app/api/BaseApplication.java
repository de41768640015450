/*
 * Holds process-wide static state: the application instance, its context, a WindowManager and a
 * stack of registered contexts. init() fills this state, and onCreate() runs init() before
 * super.onCreate(). init() then initializes AppDatabase, clears it with reset(), starts Fresco
 * with downsampling enabled and finally calls the subclass hook onInit(). The toast helpers post
 * onto one shared Handler and always build the toast with the stored application context.
 * registerContext and unregisterContext maintain the stack that getCurrentContext and
 * getTopContext read.
 */
package com.app.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;

import com.z.api.database.AppDatabase;
import com.app.api.resources.ResStrings;
import com.app.api.toast.TopToast;

public abstract class BaseApplication extends MultiDexApplication {

	/**
	 * List-backed stack whose top is the last pushed item. A push of an item already present,
	 * compared with equals, is ignored, so each context appears at most once.
	 */
	public static class UniqueStack<T> {

		private ArrayList<T> items = new ArrayList<T>();

		protected UniqueStack() {
		}

		/**
		 * Returns null on an empty stack instead of throwing.
		 */
		public T peek() {
			return items.size() > 0 ? items.get(items.size() - 1) : null;
		}

		/**
		 * Linear scan, so a push costs O(n). A null item throws NullPointerException from
		 * item.equals.
		 */
		void push(T item) {
			for (int i = 0; i < items.size(); i++) {
				if (item.equals(items.get(i))) {
					return;
				}
			}
			items.add(item);
		}

		/**
		 * Removes the first equal item from any position, not only the top, and returns it.
		 * Returns null when the item is absent.
		 */
		T remove(T item) {
			for (int i = 0; i < items.size(); i++) {
				if (item.equals(items.get(i))) {
					return items.remove(i);
				}
			}
			return null;
		}

		public boolean isEmpty() {
			return items.size() == 0;
		}

	}

	protected static WindowManager windowManager;
	protected static BaseApplication instance;

	protected static Context context;
	protected static UniqueStack<Context> contextStack = new UniqueStack<Context>();

	private static Handler handler = new Handler();

	/**
	 * The id is resolved through ResStrings inside the posted Runnable, so the lookup happens when
	 * the handler runs it, not at call time.
	 */
	public static void showToastResource(final int resId) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				TopToast.makeTopToast(context, ResStrings.getString(resId), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void registerContext(Context ctx) {
		contextStack.push(ctx);
	}

	public static void showToast(final String message) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				TopToast.makeTopToast(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void unregisterContext(Context ctx) {
		contextStack.remove(ctx);
	}

	/**
	 * Both screen-size getters need init() to have run first; before that, windowManager is null
	 * and they throw NullPointerException.
	 */
	public static int getScreenWidth() {
		return windowManager.getDefaultDisplay().getWidth();
	}

	public static int getScreenHeight() {
		return windowManager.getDefaultDisplay().getHeight();
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Same result as getTopContext(): the most recently pushed context still on the stack, or
	 * null.
	 */
	public static Context getCurrentContext() {
		return contextStack.peek();
	}

	public static Context getTopContext() {
		return contextStack.peek();
	}

	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	protected abstract void onInit();

	/**
	 * The statics are assigned first, so onInit() and anything started before it can already read
	 * getInstance() and getContext().
	 */
	public void init(Context ctx) {
		instance = this;
		context = ctx;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        AppDatabase.init(ctx);
        AppDatabase.getInstance().reset();

		com.facebook.drawee.backends.pipeline.Fresco.initialize(this, com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(ctx).setDownsampleEnabled(true).build());
		onInit();
	}

	@Override
	public void onCreate() {
		init(getApplicationContext());
		super.onCreate();
	}
}
