// Replacement for the maker's SDK event type: Extra is the string map sent with an event.
package base.common.event;

import java.util.HashMap;

public class Event {
    public static class Extra extends HashMap<String, String> {
    }
}
