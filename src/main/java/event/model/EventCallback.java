/*
 * Callback with separate success and failure methods for an Event, where the failure method also
 * receives an ErrorCallback.
 */
package event.model;

public interface EventCallback<U> {
    void onSuccess(Event<U> data);
    
    void onFailure(Event<U> data, ErrorCallback error);
}
