/*
 * Splits the first TemplateCard7030 in the list into several cards of pageSize items each and
 * inserts the extra cards right after it. The host keeps the first page. Each copy gets the host's
 * container id, template id and stat, plus a fresh CardAttr. Host and copies are all flagged as
 * split, so running the filter again leaves them as they are.
 */
package com.ll.fishreader.modulation.filters;

import com.ll.fishreader.modulation.protocol.base.CardAttr;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7030;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 将无限滚动模板进行拆分，按照一屏显示个数进行拆分
 * */

public class InfinityCardSplitFilter implements ITemplateBaseFilter {
    /**
     * Items per card; with 1, a card holding 3 items becomes a host with 1 item plus 2 new cards.
     */
    private int pageSize = 1;

    @Override
    public void processFilter(@NotNull List<TemplateBase> list) {
        // Only the first matching card is processed; later TemplateCard7030 entries are left as
        // they are.
        int index = -1;
        TemplateCard7030 card7030 = null;
        for (int i = 0; i < list.size(); i++) {
            TemplateBase t = list.get(i);
            if (t instanceof TemplateCard7030) {
                index = i;
                card7030 = (TemplateCard7030) t;
                break;
            }
        }
        if (card7030 != null && !card7030.isLocalIsSplit()) {
            List<TemplateBase> allItems = card7030.getItems();
            //只有item数大于每页的大小时才进行分割
            if (allItems != null && allItems.size() > pageSize) {
                card7030.setItems(null);
                card7030.setShowBottomDivider(false);
                int itemsSize = allItems.size();
                //添加分割后新卡片的数量
                int addSize = (int) Math.ceil((double) (itemsSize - pageSize) / (double) pageSize);
                List<TemplateBase> allAddCards = new ArrayList<>();
                for (int i = 0; i < addSize; i++) {
                    TemplateCard7030 c7030 = new TemplateCard7030();
                    //为新卡片注入通用信息
                    c7030.setContainerId(card7030.getContainerId());
                    c7030.setTemplateId(card7030.getTemplateId());
                    c7030.setCardAttr(new CardAttr());
                    c7030.setLocalIsSplit(true);
                    //只有最后一张新卡片显示底部分割线
                    if (i == addSize - 1) {
                        c7030.setShowBottomDivider(true);
                    } else {
                        c7030.setShowBottomDivider(false);
                    }
                    allAddCards.add(c7030);
                }
                card7030.setLocalIsSplit(true);
                //宿主卡片保留第一页的数据
                card7030.setItems(allItems.subList(0, pageSize));
                //其他页数据按照顺序进行分配
                List<TemplateBase> remainItems = allItems.subList(pageSize, allItems.size());
                for (int i = 0; i < allAddCards.size(); i++) {
                    int startPos = i * pageSize;
                    int endPos = startPos + pageSize;
                    // With 3 remaining items and pageSize 2, the first new card takes positions 0
                    // to 2, and the second is clipped to 2 to 3, holding one item.
                    if (endPos > remainItems.size()) {
                        //最后一页取到最末尾
                        endPos = remainItems.size();
                    }
                    TemplateCard7030 allAddCard = (TemplateCard7030) allAddCards.get(i);
                    List<TemplateBase> pageItems = remainItems.subList(startPos, endPos);
                    allAddCard.setItems(pageItems);
                    allAddCard.stat = card7030.stat;
                }
                // Inserting at index + 1 after all pages are filled places the new cards in order
                // directly below the host.
                list.addAll(index + 1, allAddCards);
            }
        }
    }
}
