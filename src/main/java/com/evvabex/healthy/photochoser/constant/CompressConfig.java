package com.evvabex.healthy.photochoser.constant;

import java.io.Serializable;

/**
 * Compression settings of a pick; kept across activity recreation.
 */
public class CompressConfig implements Serializable {
    private static final long serialVersionUID = 1L;
}
