// Stand-in for the framework's thread pool; the host supplies it.
package com.tellelio.core.pool;

public interface IThreadPool {
	void execute(Runnable task);
}
