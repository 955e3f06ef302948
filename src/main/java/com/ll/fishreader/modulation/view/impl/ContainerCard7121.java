/*
 * Binds an interest-tag card. bindView stores the card and fills in the title and, when one is
 * given, the button text. The button listener set in initView reads the stored card at click time.
 */
package com.ll.fishreader.modulation.view.impl;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7121;
import com.ll.fishreader.modulation.view.base.ReportContainerBase;

/**
 * Interest-tag prompt card: its title and a button that routes the card's action jump (the
 * interest-tag choice, function@gotoPreferenceConfig).
 */
public class ContainerCard7121 extends ReportContainerBase {
    private TemplateCard7121 mTemplateCard;
    private TextView mTitleTv;
    private TextView mActionTv;

    @Override
    protected int getItemLayoutId() {
        return R.layout.container_card_7121;
    }

    @Override
    public void initView() {
        mTitleTv = findById(R.id.container_card7121_title);
        mActionTv = findById(R.id.container_card7121_action);
        // The lambda reads mTemplateCard only when clicked, so it always routes the action jump of
        // the card bound most recently.
        mActionTv.setOnClickListener(v ->
                UrlRouter.route(getContext(), mTemplateCard.getCardAttr().getActionJump(), null));
    }

    @Override
    public void bindView(TemplateBase item, int pos) {
        // The cast requires the factory to have paired this container with a TemplateCard7121.
        mTemplateCard = (TemplateCard7121) item;
        mTitleTv.setText(mTemplateCard.getCardAttr().getTitle());
        // An empty action text leaves the button's current text in place, whether that comes from
        // the layout or from an earlier card.
        if (!TextUtils.isEmpty(mTemplateCard.getCardAttr().getActionText())) {
            mActionTv.setText(mTemplateCard.getCardAttr().getActionText());
        }
    }

    @Override
    public @Nullable
    TemplateBase getTemplate() {
        return mTemplateCard;
    }
}
