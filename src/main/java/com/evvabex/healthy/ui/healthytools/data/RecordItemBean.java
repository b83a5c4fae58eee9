/*
 * One field of a health record; the entry adapter shows its title or hint and writes the typed
 * text back into value.
 */
package com.evvabex.healthy.ui.healthytools.data;

import com.evvabex.healthy.domain.BaseBean;

public class RecordItemBean extends BaseBean {
    public String displayValue;
    public String value;
    public int id;
    public String title;
    public String hint;
    public String unit;
    public int position;
    public int dataTypeId;
}
