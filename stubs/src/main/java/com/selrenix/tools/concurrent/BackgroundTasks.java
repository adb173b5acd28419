// Stand-in for the maker's tool library (not available): tools.tasks.BackgroundTasks under another package.
package com.selrenix.tools.concurrent;

public class BackgroundTasks extends com.selrenix.tools.tasks.BackgroundTasks {
}
