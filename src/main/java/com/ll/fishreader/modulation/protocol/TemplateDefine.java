/*
 * Maps template id strings to the fully qualified class names that TemplateFactory instantiates by
 * reflection. The enum is the single list of known ids. The static block copies every constant
 * into ID_TO_CLASS_NAME when the class is loaded. An id missing from the enum has no entry, which
 * makes the factory drop that card or item, so adding a template means adding a constant here with
 * a matching class.
 */
package com.ll.fishreader.modulation.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static data and is never instantiated here.
 */
public final class TemplateDefine {

    /**
     * 所有的模板id对应的class name定义
     */
    public static final Map<String, String> ID_TO_CLASS_NAME = new HashMap<>();

    static {
        // Iterates in declaration order, so a repeated id would let the later constant overwrite
        // the earlier entry; the ids listed are all distinct.
        for (TemplateType tmplId : TemplateType.values()) {
            ID_TO_CLASS_NAME.put(tmplId.id, tmplId.className);
        }
    }

    /**
     * 模板类型，id后9位为零的为卡片模板，不为零的为卡片item模板
     */
    public enum TemplateType {

        //卡片模板

        T010000271100000000("010000271100000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard2711"),

        T010000272100000000("010000272100000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard2721"),

        T010000701000000000("010000701000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7010"),

        T010000702000000000("010000702000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7020"),

        T010000703000000000("010000703000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7030"),

        T010000705000000000("010000705000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7050"),

        T010000702200000000("010000702200000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7022"),

        T010000702300000000("010000702300000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7023"),

        T010000702100000000("010000702100000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7021"),

        T010000712100000000("010000712100000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7121"),

        T010000706000000000("010000706000000000", "com.ll.fishreader.modulation.protocol.impl.TemplateCard7060"),


        //item模板

        T010000271100002710("010000271100002710", "com.ll.fishreader.modulation.protocol.impl.TemplateItem271000"),

        T010000272100002720("010000272100002720", "com.ll.fishreader.modulation.protocol.impl.TemplateItem272000"),

        /**
         * Several item ids share one class, for example TemplateItem710000 is used for four ids,
         * so different card types reuse the same item class.
         */
        T010000701000007100("010000701000007100", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710000"),
        T010000702000007100("010000702000007100", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710000"),
        T010000702000007101("010000702000007101", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710100"),
        T010000703000007100("010000703000007100", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710000"),
        T010000702200007101("010000702200007101", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710100"),
        T010000702300007101("010000702300007101", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710100"),
        T010000702100007100("010000702100007100", "com.ll.fishreader.modulation.protocol.impl.TemplateItem710000"),
        T010000712100002730("010000712100002730", "com.ll.fishreader.modulation.protocol.impl.TemplateItem273000"),

        T010000706000002205("010000706000002205", "com.ll.fishreader.modulation.protocol.impl.TemplateItem220500");

        /**
         * id is the key in ID_TO_CLASS_NAME. className must name a class with a public no-argument
         * constructor, because the factory creates it through getConstructor().newInstance().
         */
        public final String id;
        public final String className;

        TemplateType(String id, String className) {
            this.id = id;
            this.className = className;
        }
    }
}
