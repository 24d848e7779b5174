/*
 * Copies the UI state of annotated fields into one private Bundle and back, using reflection. save
 * and restore each walk the object's class chain, superclasses first, and stop at the first
 * android.* superclass. For each @SaveState field they handle the field's value through
 * saveField/restoreField and its View visibility through saveVisibility/restoreVisibility. Keys
 * are field names, so restore only finds data written by an earlier save on the same StateManager
 * instance, which owns the bundle. Reflection failures go to the Logger when one was given and are
 * otherwise dropped, so one bad field does not stop the others.
 */
package app.inject.runtime;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.inject.SaveState;
import app.inject.state.Saveable;
import app.log2.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class StateManager {
    /**
     * May be null; each catch block checks it before logging, so a null logger silently discards
     * errors.
     */
    private Logger listener;
    /**
     * Single store shared by every save and restore call and never cleared, so keys from earlier
     * saves remain. Keys are plain field names, so same-named fields in a superclass and a
     * subclass overwrite each other.
     */
    private Bundle bundle = new Bundle();

    public StateManager(Logger listener) {
        this.listener = listener;
    }

    /**
     * Restores one field's value by dispatching on its declared type, and the first matching
     * branch wins; Saveable is tested before the view types. Nothing happens unless save wrote a
     * key under the field name, and a null field value is skipped.
     */
    private void restoreField(Field field, Object object, Bundle in) {
        if (!in.containsKey(field.getName())) return;
        // The original flag is kept so the finally block can put it back.
        boolean accessible = field.isAccessible();
        if (!accessible) {
            field.setAccessible(true);
        }
        try {
            Class<?> type = field.getType();
            // For a Saveable the key holds only a marker; restoreState receives the whole bundle
            // and reads its own keys.
            if (ReflectUtils.isAssignable(type, Saveable.class)) {
                Object view = field.get(object);
                if (view != null) {
                    Saveable.class.getMethod("restoreState", new Class[]{Bundle.class})
                            .invoke(view, in);
                }
            } else if (ReflectUtils.isAssignable(type, TextView.class)) {
                // View states
                Object view = field.get(object);
                if (view != null) {
                    // Ask each view to restore its state
                    TextView.class.getMethod("setText", new Class[]{CharSequence.class})
                            .invoke(view, in.getString(field.getName()));
                }
            } else if (ReflectUtils.isAssignable(type, Spinner.class)) {
                Object view = field.get(object);
                // Passes the saved position with animate set to true.
                if (view != null) {
                    // Ask each view to restore its state
                    Spinner.class.getMethod("setSelection", new Class[]{int.class, boolean.class})
                            .invoke(view, in.getInt(field.getName()), true);
                }
            } else if (ReflectUtils.isAssignable(type, EditText.class)) {
                Object view = field.get(object);
                if (view != null) {
                    // Ask each view to restore its state
                    EditText.class.getMethod("setText", new Class[]{CharSequence.class})
                            .invoke(view, in.get(field.getName()));
                }
            } else if (ReflectUtils.isAssignable(type, RadioGroup.class)) {
                Object view = field.get(object);
                // The stored value is the id from getCheckedRadioButtonId; in.get returns it
                // boxed, and reflection unboxes it for check(int).
                if (view != null) {
                    // Ask each view to restore its state
                    RadioGroup.class.getMethod("check", new Class[]{int.class})
                            .invoke(view, in.get(field.getName()));
                }
            }
        } catch (IllegalAccessException e) {
            if (listener != null)
                listener.logError("RestoreInjector", e);
        } catch (NoSuchMethodException e) {
            if (listener != null)
                listener.logError("RestoreInjector", e);
        } catch (InvocationTargetException e) {
            if (listener != null)
                listener.logError("RestoreInjector", e);
        } catch (Throwable e) {
            // Any other failure, such as an argument of the wrong type, is also logged and
            // swallowed so the caller's loop continues.
            if (listener != null)
                listener.logError("RestoreInjector", e);
        } finally {
            // Runs on success and failure alike, returning the field to its prior accessibility.
            field.setAccessible(accessible);
        }
    }

    /**
     * Restores View visibility from the key "<field>.Visibility" written by saveVisibility.
     */
    private void restoreVisibility(Field field, Object object, Bundle in) {
        // Sentinel value marking a missing visibility entry
        int visibility = in.getInt(field.getName() + ".Visibility", -49603169);
        // Proceeds only when the key exists, because getInt returns the sentinel default
        // otherwise; the stored value goes straight to setVisibility.
        if (visibility != -49603169) {
            boolean accessible = field.isAccessible();
            try {
                if (!accessible) {
                    field.setAccessible(true);
                }
                Object view = field.get(object);
                if (view != null) {
                    // Ask each view to restore its state
                    View.class.getMethod("setVisibility", new Class[]{int.class})
                            .invoke(view, visibility);
                }
            } catch (IllegalAccessException e) {
                if (listener != null)
                    listener.logError("RestoreInjector", e);
            } catch (NoSuchMethodException e) {
                if (listener != null)
                    listener.logError("RestoreInjector", e);
            } catch (InvocationTargetException e) {
                if (listener != null)
                    listener.logError("RestoreInjector", e);
            } finally {
                field.setAccessible(accessible);
            }
        }
    }

    /**
     * Writes one field's value under its name, testing types in the same order as restoreField so
     * each type reads back what it wrote. A null field value writes nothing, which later makes
     * restoreField skip that field.
     */
    private void saveField(Field field, Object object, Bundle out) {
        boolean accessible = field.isAccessible();
        if (!accessible) {
            field.setAccessible(true);
        }
        try {
            Class<?> type = field.getType();
            if (ReflectUtils.isAssignable(type, Saveable.class)) {
                Object view = field.get(object);
                if (view != null) {
                    // This is a marker value only. It lets restoreField's containsKey check pass
                    // so the Saveable branch runs. The Saveable's own keys are written through saveState.
                    out.putString(field.getName(), "ISaveableInjector");
                    // saveState receives the whole bundle, so its keys share one namespace with
                    // the field-name keys.
                    Saveable.class.getMethod("saveState", new Class[]{Bundle.class})
                            .invoke(view, out);
                }
            } else if (ReflectUtils.isAssignable(type, TextView.class)) {
                // Get view states
                Object view = field.get(object);
                if (view != null) {
                    Object value = TextView.class.getMethod("getText")
                            .invoke(view);
                    if (value instanceof CharSequence) {
                        // Stored via toString, so only plain text is kept; restoreField later
                        // hands this String to setText.
                        out.putString(field.getName(), value.toString());
                    }
                }
            } else if (ReflectUtils.isAssignable(type, Spinner.class)) {
                Object view = field.get(object);
                if (view != null) {
                    // Ask each view to save its state
                    Object value = Spinner.class.getMethod("getSelectedItemPosition")
                            .invoke(view);
                    // getSelectedItemPosition returns an int, which invoke boxes, so this test
                    // passes for a real result.
                    if (value instanceof Integer) {
                        out.putInt(field.getName(), (Integer) value);
                    }
                }
            } else if (ReflectUtils.isAssignable(type, EditText.class)) {
                Object view = field.get(object);
                if (view != null) {
                    // Ask each view to save its state
                    Object value = EditText.class.getMethod("getText")
                            .invoke(view);
                    if (value instanceof Editable) {
                        out.putString(field.getName(), value.toString());
                    }
                }
            } else if (ReflectUtils.isAssignable(type, RadioGroup.class)) {
                Object view = field.get(object);
                if (view != null) {
                    // Ask each view to save its state
                    Object value = RadioGroup.class.getMethod("getCheckedRadioButtonId")
                            .invoke(view);
                    if (value instanceof Integer) {
                        out.putInt(field.getName(), (Integer) value);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            if (listener != null)
                listener.logError("RestoreInjector", e);
        } catch (NoSuchMethodException e) {
            if (listener != null)
                listener.logError("RestoreInjector", e);
        } catch (InvocationTargetException e) {
            if (listener != null)
                listener.logError("RestoreInjector", e);
        } catch (Throwable e) {
            if (listener != null)
                listener.logError("RestoreInjector", e);
        } finally {
            field.setAccessible(accessible);
        }
    }

    /**
     * Stores getVisibility under the field name plus ".Visibility"; for example, a field "header"
     * that is GONE (8) gives "header.Visibility" = 8.
     */
    private void saveVisibility(Field field, Object object, Bundle out) {
        boolean accessible = field.isAccessible();
        try {
            if (!accessible) {
                field.setAccessible(true);
            }
            Object view = field.get(object);
            if (view != null) {
                // Ask each view to save its state
                Object value = View.class.getMethod("getVisibility").invoke(view);
                if (value instanceof Integer) {
                    out.putInt(field.getName() + ".Visibility", (Integer) value);
                }
            }
        } catch (IllegalAccessException e) {
            if (listener != null)
                listener.logError("RestoreInjector", e);
        } catch (NoSuchMethodException e) {
            if (listener != null)
                listener.logError("RestoreInjector", e);
        } catch (InvocationTargetException e) {
            if (listener != null)
                listener.logError("RestoreInjector", e);
        } finally {
            field.setAccessible(accessible);
        }
    }

    /**
     * Recurses before reading declared fields, so superclass fields are restored first. For
     * MyActivity extends BaseActivity extends android.app.Activity, it visits BaseActivity and
     * then MyActivity, and never Activity.
     */
    public void restoreClass(Class<?> clazz, Object object) {
        final Class superClass = clazz.getSuperclass();
        if (superClass != null && ReflectUtils.isAppClass(superClass))
            restoreClass(superClass, object);
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(SaveState.class)) {
                // For each field the value is restored before the visibility.
                restoreField(field, object, bundle);
                restoreVisibility(field, object, bundle);
            }
        }
    }

    /**
     * Mirrors restoreClass, with the same recursion and field order, writing into the shared
     * bundle.
     */
    public void saveClass(Class<?> clazz, Object object) {
        final Class superClass = clazz.getSuperclass();
        if (superClass != null && ReflectUtils.isAppClass(superClass))
            saveClass(superClass, object);
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(SaveState.class)) {
                saveField(field, object, bundle);
                saveVisibility(field, object, bundle);
            }
        }
    }

    /**
     * Reads from the bundle filled by earlier save calls on this instance; before any save, every
     * key check fails and nothing changes.
     */
    public void restore(Object object) {
        restoreClass(object.getClass(), object);
    }

    /**
     * Adds or overwrites keys for this object's annotated fields; other keys already in the bundle
     * stay.
     */
    public void save(Object object) {
        saveClass(object.getClass(), object);
    }
}
