/*
 * Defines four video quality levels, ordered from best to lowest, each returning a Chinese display
 * label from toString instead of its name.
 */
package com.taldelor.live.player;

public enum VideoQuality {
  Original {
    @Override
    public String toString() {
      return "原画";
    }
  },
  High {
    @Override
    public String toString() {
      return "高清";
    }
  },
  Medium {
    @Override
    public String toString() {
      return "标清";
    }
  },
  /**
   * Declared last, so Low has the highest ordinal.
   */
  Low {
    @Override
    public String toString() {
      return "流畅";
    }
  },
}
