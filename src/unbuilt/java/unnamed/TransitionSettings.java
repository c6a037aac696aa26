/*
 * Base for self-typed settings objects that hold a transition factory, which defaults to
 * NoTransitionSource. The object can be copied as its concrete subclass through a shallow clone.
 */
package unnamed;

public abstract class TransitionSettings<CHILD extends TransitionSettings<CHILD, TranscodeType>, TranscodeType> implements Cloneable {
    private TransitionSource<? super TranscodeType> transitionFactory = NoTransitionSource.get();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public final CHILD copy() {
        try {
            // super.clone makes a shallow copy, so the copy shares the same transitionFactory
            // object; the cast to CHILD is unchecked.
            return (CHILD) super.clone();
        } catch (CloneNotSupportedException e) {
            // Because this class implements Cloneable, Object.clone does not throw here, and the
            // wrap only satisfies the checked signature.
            throw new RuntimeException((Throwable)e);
        }
    }

    final TransitionSource<? super TranscodeType> getTransitionFactory() {
        return this.transitionFactory;
    }
}
