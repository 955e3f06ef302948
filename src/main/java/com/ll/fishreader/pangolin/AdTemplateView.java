/*
 * A template renderer that can also be given a list of template names to bind.
 */
package com.ll.fishreader.pangolin;

import io.reactivex.annotations.NonNull;

import com.ll.fishreader.widget.page.templates.view.TemplateRenderer;

import java.util.List;

public interface AdTemplateView extends TemplateRenderer {

  void bindTemplates(@NonNull List<String> templateNames);
}
