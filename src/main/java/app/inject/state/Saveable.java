package app.inject.state;

import android.os.Bundle;

/**
 * Fields of this type manage their own state; the field-name key holds only a marker.
 */
public interface Saveable {
    // Restores state from the bundle; looked up by name via reflection.
    void restoreState(Bundle in);

    // Saves state into the bundle; looked up by name via reflection.
    void saveState(Bundle out);
}
