/*
 * Reports overall CPU load as a percentage from the aggregate line of /proc/stat. The file is
 * opened once and read again from the start on each call. Each call compares the counters with
 * those kept from the previous call, so the first call measures from zero counters and later calls
 * measure the interval between calls.
 */
package eu.fentarel.iscreen;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public final class CpuUsageReader
{
  private RandomAccessFile statFile;
  private int lastUsage;
  private long prevTotal;
  private long prevIdle;

  public CpuUsageReader()
  {
    try
    {
      this.statFile = new RandomAccessFile("/proc/stat", "r");
    } catch (FileNotFoundException e) {
      this.statFile = null;
    }
  }

  public final int getCpuUsage() {
    if (this.statFile == null) {
      // Without the file, lastUsage is never set, so this returns 0.
      return this.lastUsage;
    }
    try
    {
      this.statFile.seek(0L);
      String load = this.statFile.readLine();
      String[] toks = load.split("[ ]+");
      if ("cpu".equals(toks[0])) {
        if (toks.length < 4) {
          return this.lastUsage;
        }

        long total = 0L;
        // Fourth counter after the label, the idle time.
        long idle = Long.parseLong(toks[4], 10);
        boolean skipped = false;
        // sum all fields after the leading "cpu" label
        for (String token : toks) {
          if (!skipped)
          {
            skipped = true;
          }
          else {
            total += Long.parseLong(token, 10);
          }
        }
        long diffIdle = idle - this.prevIdle;
        long diffTotal = total - this.prevTotal;
        // Example: total 1000 to 1200 and idle 800 to 950 give (200 - 150) / 200 = 25 %.
        // Within one clock tick nothing has advanced, and the last value stays.
        if (diffTotal != 0) {
          this.lastUsage = ((int)((float)(diffTotal - diffIdle) / diffTotal * 100.0F));
        }

        this.prevTotal = total;
        this.prevIdle = idle;
      }
    }
    catch (Exception ex) {
    }
    return this.lastUsage;
  }
}
