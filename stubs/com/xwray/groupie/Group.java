// Stand-in for Groupie's Group (not on Maven Central): a run of items that GroupAdapter lays out in order.
package com.xwray.groupie;

public interface Group {
    int getItemCount();

    Item getItem(int position);
}
