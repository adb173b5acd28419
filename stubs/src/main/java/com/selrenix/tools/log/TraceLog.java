// Stand-in for the maker's tool library (not available): the lazy debug log of tools.tasks.BackgroundTasks under part 002's name.
package com.selrenix.tools.log;

public class TraceLog extends com.selrenix.tools.tasks.BackgroundTasks {
}
