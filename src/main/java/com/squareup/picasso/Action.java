/*
 * Holds one image load: the request, its cache and network policies, error fallback, key and tag,
 * plus a weakly held target so a pending load does not keep that target alive. Subclasses deliver
 * the outcome through complete or error, while the cancelled and willReplay flags record state set
 * after construction.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

abstract class Action<T> {
  /** Weak reference to the target that remembers the action it belongs to. */
  static class ActionReference<M> extends WeakReference<M> {
    final Action action;

    public ActionReference(Action action, M referent, ReferenceQueue<? super M> queue) {
      super(referent, queue);
      this.action = action;
    }
  }

  final Picasso picasso;
  final Request request;
  final WeakReference<T> target;
  final boolean noFade;
  final int memoryPolicy;
  final int networkPolicy;
  final int errorResId;
  final Drawable errorDrawable;
  final String key;
  final Object tag;

  boolean willReplay;
  boolean cancelled;

  Action(Picasso picasso, T target, Request request, int memoryPolicy, int networkPolicy,
      int errorResId, Drawable errorDrawable, String key, Object tag, boolean noFade) {
    this.picasso = picasso;
    this.request = request;

    // The target is wrapped in an ActionReference registered on picasso's reference queue, so code
    // draining that queue can recover the action once the target is collected; a null target
    // leaves this field null.
    this.target = target == null
        ? null
        : new ActionReference<>(this, target, picasso.referenceQueue);

    this.memoryPolicy = memoryPolicy;

    this.networkPolicy = networkPolicy;
    this.noFade = noFade;
    this.errorResId = errorResId;
    this.errorDrawable = errorDrawable;
    this.key = key;
    // With no tag given, the action itself becomes the tag, so getTag never returns null.
    this.tag = (tag != null ? tag : this);
  }

  abstract void complete(Bitmap result, Picasso.LoadedFrom from);
  abstract void error();

  void cancel() {
    cancelled = true;
  }

  /**
   * Returns null both when no target was given and when the weakly held target has already been
   * collected.
   */
  T getTarget() {
    return target == null ? null : target.get();
  }

  String getKey() {
    return key;
  }

  boolean isCancelled() {
    return cancelled;
  }

  Request getRequest() {
    return request;
  }

  Picasso getPicasso() {
    return picasso;
  }

  Picasso.Priority getPriority() {
    return request.priority;
  }

  int getMemoryPolicy() {
    return memoryPolicy;
  }

  int getNetworkPolicy() {
    return networkPolicy;
  }

  Object getTag() {
    return tag;
  }

  boolean willReplay() {
    return willReplay;
  }
}
