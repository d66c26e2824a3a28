/*
 * Describes one group of the method list, which refers to its pay types by index rather than
 * holding them; the index list is empty by default.
 */
package com.android.ttcjpaysdk.thirdparty.data;

import com.android.ttcjpaysdk.base.json.CJPayObject;
import java.io.Serializable;
import java.util.ArrayList;

/** One group of the method list: its type, title and the indexes of its pay types. */
public class SubPayTypeGroupInfo implements CJPayObject, Serializable {
    public String group_type = "";
    public String group_title = "";
    public ArrayList<Integer> sub_pay_type_index_list = new ArrayList<>();
}
