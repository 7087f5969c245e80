// Stand-in for the maker's SDK service host, which is not rebuilt: init does nothing.
package base.service.core;

import android.content.Context;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
