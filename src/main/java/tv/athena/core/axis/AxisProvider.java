package tv.athena.core.axis;

/**
 * What each `I…$$AxisBinder` implements: builds the service behind the interface T.
 * AxisCenter loads the binder by name and calls it once per interface. (Java, so that binders may
 * take the class as nullable or not.)
 */
public interface AxisProvider<T> {
    T buildAxisPoint(Class<T> clazz);
}
