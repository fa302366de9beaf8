/*
 * One static ReentrantLock that MySqlite takes around each write and holds across transactions.
 */
package com.braroria.utils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据库写锁：各线程的写操作（含事务）依次进行，同一线程可重入
 */
public class MySqliteLock {

	private static ReentrantLock lock = new ReentrantLock();

	public static void init() {
		lock = new ReentrantLock();
	}

	public static void lock() {
		lock.lock();
	}

	public static void unlock() {
		// Unlocking only when the caller holds the lock makes extra unlock calls harmless instead
		// of throwing IllegalMonitorStateException; each call releases one hold.
		if (lock.isHeldByCurrentThread())
			lock.unlock();
	}
}
