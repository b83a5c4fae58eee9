/*
 * Holds one saved health record: its id, its date string and the list of measured items shown
 * under it.
 */
package com.evvabex.healthy.ui.healthytools.data;

import com.evvabex.healthy.domain.BaseBean;

import java.util.List;

public class RecordBean extends BaseBean {
    public String id;
    public String datelineStr;
    public List<RecordItemBean> itemList;
}
