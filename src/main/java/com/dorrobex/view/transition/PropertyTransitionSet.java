/*
 * Animates layout and style changes of a view with Android's TransitionManager. Each view can own
 * one set, stored in a view tag by getOrCreate. applyProperty adds one transition per property
 * group, kept unique by transition key. beginTransition starts a delayed transition on the view,
 * or on its parent for a plain View, just before a change. Nothing plays until setDefaultDuration
 * gives a positive duration and at least one transition has been added; the last layout played on
 * is kept so endTransitions and "none" can stop running animations.
 */
package com.dorrobex.view.transition;

import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.taobao.accs.R;

import java.util.HashMap;

public class PropertyTransitionSet extends TransitionSet {

    /**
     * True only after "all" was applied, in which case every property name passes shouldApply.
     */
    private boolean applied;
    private ViewGroup target;
    /**
     * -1 means no default has been set, so addNamedTransition leaves each transition's own
     * duration alone.
     */
    private long duration = -1L;
    private HashMap<String, Transition> transitions;

    /**
     * With create false this only reads the tag and may return null.
     */
    public static PropertyTransitionSet getOrCreate(View view, boolean create) {
        PropertyTransitionSet pts = (PropertyTransitionSet) view.getTag(R.attr.actionModeFindDrawable);
        if (pts == null && create) view.setTag(R.attr.actionModeFindDrawable, pts = new PropertyTransitionSet());
        return pts;
    }

    public static void reset(View view) {
        beginTransition(view, null);
    }

    /**
     * Does nothing for views that are not laid out or are detached, that have no set, or whose set
     * does not apply to propName. A plain View is removed and re-added as a target so it is not
     * listed twice across calls. The animation then runs on its parent, because
     * beginDelayedTransition takes a ViewGroup scene root.
     */
    public static void beginTransition(View view, String propName) {
        if (!view.isLaidOut()) return;
        if (view.getParent() == null) return;
        PropertyTransitionSet pts = getOrCreate(view, false);
        // With a null propName any animated set plays, which is how reset works.
        if (pts == null || !pts.shouldApply(propName)) return;
        ViewGroup player;
        if (view instanceof ViewGroup) {
            player = (ViewGroup) view;
        } else {
            pts.removeTarget(view);
            pts.addTarget(view);
            player = (ViewGroup) view.getParent();
        }
        pts.playOn(player);
    }

    public boolean isAnimated() {
        // The initial duration of -1 keeps a new set inactive until setDefaultDuration gives a
        // positive value.
        return getDuration() > 0 && getTransitionCount() > 0;
    }

    public boolean shouldApply(String propName) {
        if (propName == null) return isAnimated();
        // A named property passes when its key is among the added transitions; the name must equal
        // a getTransitionKey value, not a property name such as "margin-top".
        return isAnimated() && (applied || transitions.containsKey(propName));
    }

    public PropertyTransitionSet() {
        // ORDERING_TOGETHER runs all child transitions at once rather than one after another.
        setOrdering(ORDERING_TOGETHER);
        transitions = new HashMap<>();
    }

    private void addNamedTransition(String name, Transition transition) {
        // A second add for the same key is ignored, so repeated applyProperty calls and the extra
        // opacity add from background do not stack duplicates.
        if (transitions.containsKey(name)) return;
        transitions.put(name, transition);
        // A default duration set earlier is pushed to each newly added transition; after
        // setDefaultDuration(300), every later transition gets 300 ms.
        if (duration >= 0 && transition.getDuration() != duration) {
            transition.setDuration(duration);
        }
        addTransition(transition);
    }

    private void clearTransitions() {
        // Running animations are ended first, then each named transition is removed, so the set
        // has no transitions and isAnimated turns false.
        endTransitions();
        for (Transition t: transitions.values()) removeTransition(t);
        transitions.clear();
        applied = false;
    }

    public static Interpolator toInterpolator(String name) {
        // Unknown names return null, which setInterpolatorName passes on to setInterpolator; a
        // null name throws NullPointerException at the string switch. "ease" shares the
        // ease-in-out curve.
        switch (name) {
            case "linear":      return new LinearInterpolator();
            case "ease-in":     return new AccelerateInterpolator();
            case "ease-out":    return new DecelerateInterpolator();
            case "ease-in-out": return new AccelerateDecelerateInterpolator();
            case "ease":        return new AccelerateDecelerateInterpolator();
        }
        return null;
    }

    public void setDelay(long delay) {
        setStartDelay(delay);
    }

    public void setInterpolatorName(String name) {
        setInterpolator(toInterpolator(name));
    }

    private void applyAll() {
        addPositionTransition();
        addSizeTransition();
        addMarginTransition();
        addPaddingTransition();
        addBackgroundTransition();
        addTransformTransition();
        addVisibilityTransition();
        addOpacityTransition();
        applied = true;
    }

    private void addSizeTransition() {
        // Each add method checks the API level, so on older platforms some property groups get no
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SizeTransition transition = new SizeTransition();
            transition.setReparent(false);
            addNamedTransition(transition.getTransitionKey(), transition);
        }
    }

    private void addPositionTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PositionTransition transition = new PositionTransition();
            transition.setReparent(false);
            addNamedTransition(transition.getTransitionKey(), transition);
        }
    }

    private void addMarginTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MarginTransition transition = new MarginTransition();
            transition.setReparent(false);
            addNamedTransition(transition.getTransitionKey(), transition);
        }
    }

    private void addPaddingTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PaddingTransition transition = new PaddingTransition();
            transition.setReparent(false);
            addNamedTransition(transition.getTransitionKey(), transition);
        }
    }

    private void addBackgroundTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BackgroundTransition transition = new BackgroundTransition();
            addNamedTransition(transition.getTransitionKey(), transition);
        }
        // Background changes also fade opacity; a later "opacity" request is still kept to one
        // transition by its key.
        addOpacityTransition();
    }

    private void addTransformTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransformTransition transition = new TransformTransition();
            addNamedTransition(transition.getTransitionKey(), transition);
        }
    }

    private void addVisibilityTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VisibilityTransition transition = new VisibilityTransition();
            addNamedTransition(transition.getTransitionKey(), transition);
        }
    }

    private void addOpacityTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            OpacityTransition transition = new OpacityTransition();
            addNamedTransition(transition.getTransitionKey(), transition);
        }
    }

    public void endTransitions() {
        // Below API 23 this does nothing and target is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TransitionManager.endTransitions(target);
            target = null;
        }
    }

    /**
     * Sets the duration of the set itself and records it, so transitions added later also get it.
     */
    public void setDefaultDuration(long duration) {
        this.duration = duration;
        setDuration(duration);
    }

    public void playOn(ViewGroup layout) {
        // Records the scene root so endTransitions can end its transitions later.
        target = layout;
        TransitionManager.beginDelayedTransition(layout, this);
    }

    public void applyProperty(String prop) {
        // Property names are grouped by what they change. Unknown names are ignored, "all" adds
        // every group and "none" removes them all. A null prop throws at the switch.
        switch (prop) {
            case "top": case "left": case "right": case "bottom": case "position":
                addPositionTransition(); break;
            case "width": case "height": case "min-width": case "min-height": case "max-width": case "max-height":
                addSizeTransition(); break;
            case "margin": case "margin-top": case "margin-left": case "margin-right": case "margin-bottom":
                addMarginTransition(); break;
            case "padding": case "padding-top": case "padding-left": case "padding-right": case "padding-bottom":
                addPaddingTransition(); break;
            case "background": case "background-color": case "background-image": case "background-position": case "background-size":
                addBackgroundTransition(); break;
            case "opacity":
                addOpacityTransition(); break;
            case "visibility":
                addVisibilityTransition(); break;
            case "transform": case "transform-origin":
                addTransformTransition(); break;
            case "all":
                applyAll(); break;
            case "none":
                clearTransitions();
        }
    }
}
