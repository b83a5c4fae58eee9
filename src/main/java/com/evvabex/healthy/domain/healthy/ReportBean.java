/*
 * Plain data holder for one report: a numeric id, an image path, comments, a date and an
 * institution, plus a position.
 */
package com.evvabex.healthy.domain.healthy;

import com.evvabex.healthy.domain.BaseBean;

public class ReportBean extends BaseBean {

    public long id;
    public String imagePath;
    public String comments;
    public String reportDate;
    public String institution;
    public int position;
}
