/*
 * Stores key-value settings in the default SharedPreferences through a lazily built singleton.
 * getPreferences builds an instance from the app context and rebuilds it while the static
 * preferences are still null. put and get can also set up the editor from a context passed to
 * them. remove, clear, contains and getAll assume that setup has already happened. Every write
 * goes through SharedPreferencesCompat, which uses apply when it is found and commit otherwise.
 */
package vas.master.vpn.vasmaster.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import vas.master.vpn.vasmaster.App;

public class SPUtil {
    public static final String FILE_NAME = "share_data";

    private static SPUtil mPreferences;
    /**
     * Static and shared across instances, while mEditor belongs to each instance; both stay null
     * if the app context was not ready.
     */
    private static SharedPreferences mSharedPreferences;
    private Editor mEditor;


    public SPUtil() {
        if (App.getContext() != null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
            mEditor = mSharedPreferences.edit();
        }
    }

    public static synchronized SPUtil getPreferences() {
        // A null static preferences object forces a new instance, so a later call can recover
        // after the app context becomes available.
        if (mPreferences == null || mSharedPreferences == null) {
            mPreferences = new SPUtil();
        }
        return mPreferences;
    }

    /**
     * 保存数据，按值的类型选择写入方法
     */
    public void put(Context context, String key, Object object) {
        // A null value is ignored, so it cannot be used to delete a key; use remove for that.
        if (object == null) return;
        if (mEditor == null && context != null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            mEditor = mSharedPreferences.edit();
        }
        // The runtime type chooses the typed write; for example, a Double is stored as its string
        // form through the last branch.
        if (object instanceof String) {
            mEditor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            mEditor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            mEditor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            mEditor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            mEditor.putLong(key, (Long) object);
        } else {
            mEditor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(mEditor);
    }


    /**
     * 读取保存的数据，类型由默认值决定；不支持的类型返回null
     */
    public Object get(Context context, String name, Object defaultArg) {
        // The same lazy setup as put, so a read can be the first call made after the context
        // becomes available.
        if (mEditor == null && context != null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            mEditor = mSharedPreferences.edit();
        }
        try {
            if (mSharedPreferences == null) {
                return defaultArg;
            }
            // The default's type chooses the typed read; get(ctx, "k", 0) returns an Integer.
            if (defaultArg instanceof String) {
                return mSharedPreferences.getString(name, (String) defaultArg);
            } else if (defaultArg instanceof Integer) {
                return mSharedPreferences.getInt(name, (Integer) defaultArg);
            } else if (defaultArg instanceof Boolean) {
                return mSharedPreferences.getBoolean(name, (Boolean) defaultArg);
            } else if (defaultArg instanceof Float) {
                return mSharedPreferences.getFloat(name, (Float) defaultArg);
            } else if (defaultArg instanceof Long) {
                return mSharedPreferences.getLong(name, (Long) defaultArg);
            }
        } catch (Throwable e) {
            return defaultArg;
        }
        // Reached when the default is null or of an unsupported type such as Double, so the caller
        // gets null.
        return null;
    }

    /**
     * 移除某个key值已经对应的值
     */
    public void remove(String key) {
        // mEditor must already be set up; unlike put, there is no context to build it from.
        mEditor.remove(key);
        SharedPreferencesCompat.apply(mEditor);
    }

    /**
     * 清除所有数据
     */
    public void clear() {
        mEditor.clear();
        SharedPreferencesCompat.apply(mEditor);
    }

    /**
     * 查询某个key是否存在
     */
    public boolean contains(String key) {
        return mSharedPreferences.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public Map<String, ?> getAll(Context context) {
        // The context argument is not used; the preferences must already be loaded.
        return mSharedPreferences.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the nested class is first used.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        private static Method findApplyMethod() {
            Method method = null;
            try {
                Class<Editor> clz = Editor.class;
                method = clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return method;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        public static void apply(Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply writes to disk asynchronously and returns at once.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }
            // Used when apply is missing or its invocation failed; commit writes synchronously on
            // the calling thread.
            editor.commit();
        }
    }

}
