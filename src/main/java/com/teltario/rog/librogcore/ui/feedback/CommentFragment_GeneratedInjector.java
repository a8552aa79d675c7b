/*
 * Lets a Dagger component fill a CommentFragment's injected fields through one method.
 */
package com.teltario.rog.librogcore.ui.feedback;

public interface CommentFragment_GeneratedInjector {
  void injectCommentFragment(CommentFragment commentFragment);
}
