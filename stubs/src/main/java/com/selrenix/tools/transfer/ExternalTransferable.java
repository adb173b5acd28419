// Stand-in for the maker's tool library (not available): the flavor of CalendarDataFlavor under another name.
package com.selrenix.tools.transfer;

public class ExternalTransferable extends CalendarDataFlavor {
}
