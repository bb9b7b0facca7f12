package unnamed;

import java.util.List;

/**
 * Stands in for the fragment MenuProvider that R8 folded into appcompat/core's MenuHostHelper:
 * {@code host} is its FragmentManager, with the package-private mCurState ({@code state}) and
 * mFragmentStore ({@code store.getAll()} = getFragments()).
 */
public abstract class HostCallback {
    public Host host;

    public static class Host {
        public int state;
        public Store store;
    }

    public interface Store {
        List getAll();
    }
}
