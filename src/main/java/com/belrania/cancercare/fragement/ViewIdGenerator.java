/*
 * Hands out increasing int ids from one shared instance. The counter starts at 0, so the first
 * generate call returns 1, and concurrent callers get distinct values.
 */
package com.belrania.cancercare.fragement;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
	private AtomicInteger seq;  
    private static ViewIdGenerator INSTANCE = new ViewIdGenerator();   
   
    private ViewIdGenerator(){   
            seq = new AtomicInteger(0);   
    }   
       
    public int generate(){   
            return seq.incrementAndGet();   
    }   
       
    public static ViewIdGenerator getInstance(){   
            return INSTANCE;   
    }   
}
