/*
 * Queues a transition for a view group and starts it on that group's next pre-draw, keeping a
 * per-thread record of the transitions running on each group. beginDelayedTransition marks the
 * group in the shared pendingGroups list, pauses what already runs there, exits the current scene
 * and registers a TransitionListener. On pre-draw that listener clears the pending mark, records
 * the new transition, resumes the earlier ones and plays it. A detach first clears the mark and
 * force-ends the queued transition instead.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

import androidx.collection.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Runs transitions on view groups and keeps track of the running ones.
 */
public class TransitionManager {

    /**
     * Scene roots whose queued transition has not started yet. Because a root already here is
     * skipped, a second call before the next frame is ignored; onPreDraw and detach both remove
     * the root.
     */
    static ArrayList<ViewGroup> pendingGroups = new ArrayList<>();

    /**
     * Default transition
     */
    private static Transition defaultTransition = new DefaultTransition();

    /**
     * Per-thread map from scene root to its running transitions, held only weakly, so the garbage
     * collector may drop it and getRunningTransitions then builds an empty one.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions =
            new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>();

    /**
     * Runs a copy of the given transition, or of the default one, on the next pre-draw
     * of the scene root.
     */
    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        // A root that is already pending or not yet laid out gets nothing. Example: two calls in
        // one frame start only the first transition.
        if (!pendingGroups.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
            // Add group to pending group
            pendingGroups.add(sceneRoot);

            // Copy the given or the default transition
            transition = (transition != null ? transition : defaultTransition).clone();

            // Clear previously animations
            endPreviousTransitions(sceneRoot, transition);

            // Clear the current scene
            Scene.setCurrentScene(sceneRoot, null);

            addListeners(sceneRoot, transition);

        }
    }

    /**
     * Returns this thread's map, or stores and returns a fresh empty one when none was set or the
     * weak reference was cleared, so callers never get null.
     */
    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitionsRef =
                runningTransitions.get();
        ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = null;
        if (runningTransitionsRef != null) {
            runningTransitions = runningTransitionsRef.get();
            if (runningTransitions != null) {
                return runningTransitions;
            }
        }
        runningTransitions = new ArrayMap<ViewGroup, ArrayList<Transition>>();
        runningTransitionsRef =
                new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(runningTransitions);
        TransitionManager.runningTransitions.set(runningTransitionsRef);
        return runningTransitions;
    }


    /**
     * One object serves as both pre-draw and attach-state listener, so whichever fires first can
     * remove both registrations; null arguments register nothing.
     */
    private static void addListeners(ViewGroup sceneRoot, Transition transition) {
        if (transition == null || sceneRoot == null) {
            return;
        }

        TransitionListener transitionListener = new TransitionListener(transition, sceneRoot);
        sceneRoot.addOnAttachStateChangeListener(transitionListener);
        sceneRoot.getViewTreeObserver().addOnPreDrawListener(transitionListener);
    }

    /**
     * Each transition already running on the root is paused, and the new one stays paused for the
     * root until onPreDraw unpauses it.
     */
    private static void endPreviousTransitions(ViewGroup sceneRoot, Transition newTransition) {
        ArrayList<Transition> previousRunningTransitions =
                getRunningTransitions().get(sceneRoot);
        if (previousRunningTransitions != null && previousRunningTransitions.size() > 0) {
            for (Transition runningTransition : previousRunningTransitions) {
                runningTransition.pause(sceneRoot);
            }
        }
        if (newTransition != null) {
            newTransition.setPaused(sceneRoot, true);
        }
        // Exit the current scene, if any
        Scene previousScene = Scene.getCurrentScene(sceneRoot);
        if (previousScene != null) {
            previousScene.exit();
        }
    }


    private static class TransitionListener
            implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
        Transition transition;
        ViewGroup viewGroup;

        TransitionListener(Transition transition, ViewGroup viewGroup) {
            this.transition = transition;
            this.viewGroup = viewGroup;
        }

        /**
         * Removing both registrations makes each callback fire at most once per queued transition.
         */
        private void removeListeners() {
            viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
            viewGroup.removeOnAttachStateChangeListener(this);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public boolean onPreDraw() {
            removeListeners();
            // Don't start the transition if it's no longer pending
            if (!pendingGroups.remove(viewGroup)) {
                // Returning true lets the frame draw even when nothing starts.
                return true;
            }
            // Complete the change, run the Transition, and add to the list of running transitions
            final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions =
                    getRunningTransitions();
            ArrayList<Transition> currentTransitions = runningTransitions.get(viewGroup);
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<Transition>();
                runningTransitions.put(viewGroup, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // Copied before the new transition is added, so only the earlier ones are resumed
                // below.
                previousRunningTransitions = new ArrayList<Transition>(currentTransitions);
            }
            currentTransitions.add(transition);
            // On end the transition drops itself from this root's list and removes this callback,
            // so the list holds only unfinished transitions.
            transition.addListener(new TransitionCallback() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    ArrayList currentTransitions = runningTransitions.get(viewGroup);
                    currentTransitions.remove(transition);
                    transition.removeListener(this);
                }
            });
            transition.setPaused(viewGroup, false);
            if (previousRunningTransitions != null) {
                for (Transition previousTransition : previousRunningTransitions) {
                    previousTransition.resume(viewGroup);
                }
            }
            transition.playTransition(viewGroup);
            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        /**
         * Runs only before pre-draw, since onPreDraw removes this listener. Clearing the pending
         * mark lets a later call queue again; paused transitions resume and the unplayed one is
         * force-ended.
         */
        @Override
        public void onViewDetachedFromWindow(View v) {
            removeListeners();
            pendingGroups.remove(viewGroup);
            ArrayList<Transition> currentTransitions = getRunningTransitions().get(viewGroup);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                for (Transition runningTransition : currentTransitions) {
                    runningTransition.resume(viewGroup);
                }
            }
            transition.forceEnd(true);
        }
    }

}
