/*
 * Pools up to three reusable instances each of NameEntity, AttributeNameEntity and ContentEntity,
 * so callers can reuse objects instead of allocating new ones. A get method takes the first filled
 * slot, or builds a new object when none is filled. A recycler method calls recycle() on the
 * entity and then parks it in the first empty slot. The arrays are static, so all StatePoll
 * instances share them, and each array is locked on itself.
 */
package com.example.a7invensun.aseeglasses.utils;

import com.example.a7invensun.aseeglasses.bean.daobean.AttributeNameEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.ContentEntity;
import com.example.a7invensun.aseeglasses.bean.daobean.NameEntity;

public class StatePoll {
    /**
     * Caps each pool, so at most three spare objects of each type are kept.
     */
    private static final int POOL_SIZE=3;
    private static final NameEntity[] NAME_STATE_POOL =new NameEntity[POOL_SIZE];
    private static final AttributeNameEntity[] ANAME_STATE_POOL=new AttributeNameEntity[POOL_SIZE];
    private static final ContentEntity[] CONTENT_STATE_POOL=new ContentEntity[POOL_SIZE];

    public NameEntity getNameEntity(){
        synchronized (NAME_STATE_POOL){
            for (int i=0;i<POOL_SIZE;i++){
                NameEntity entity= NAME_STATE_POOL[i];
                if (entity!=null){
                    // Nulling the slot while holding the lock means two threads can never take the
                    // same instance.
                    NAME_STATE_POOL[i]=null;
                    return entity;
                }
            }
        }
        // Reached when every slot is empty, such as on first use.
        return new NameEntity();
    }

    public void recyclerNameEntity(NameEntity recyclerable){
        recyclerable.recycle();
        synchronized (NAME_STATE_POOL){
            for (int i=0;i<POOL_SIZE;i++){
                if (NAME_STATE_POOL[i]==null){
                    NAME_STATE_POOL[i]=recyclerable;
                    // If all three slots are already filled, the loop ends without storing and the
                    // handed-back object is not kept.
                    break;
                }
            }
        }
    }

    public AttributeNameEntity getANameEntity(){
        synchronized (ANAME_STATE_POOL){
            for (int i=0;i<POOL_SIZE;i++){
                AttributeNameEntity anameEntity=ANAME_STATE_POOL[i];
                if (anameEntity!=null){
                    ANAME_STATE_POOL[i]=null;
                    return anameEntity;
                }
            }
        }
        return new AttributeNameEntity();
    }

    public void recyclerANameEntity(AttributeNameEntity recyclerable){
        recyclerable.recycle();
        synchronized (ANAME_STATE_POOL){
            for (int i=0;i<POOL_SIZE;i++){
                if (ANAME_STATE_POOL[i]==null){
                    ANAME_STATE_POOL[i]=recyclerable;
                    break;
                }
            }
        }
    }

    public ContentEntity getContentEntity(){
        synchronized (CONTENT_STATE_POOL){
            for (int i=0;i<POOL_SIZE;i++){
                ContentEntity contentEntity=CONTENT_STATE_POOL[i];
                if (contentEntity!=null){
                    CONTENT_STATE_POOL[i]=null;
                    return contentEntity;
                }
            }
        }
        return new ContentEntity();
    }

    public void recyclerContentEntity(ContentEntity recyclerable){
        recyclerable.recycle();
        synchronized (CONTENT_STATE_POOL){
            for (int i=0;i<POOL_SIZE;i++){
                if (CONTENT_STATE_POOL[i]==null){
                    CONTENT_STATE_POOL[i]=recyclerable;
                    break;
                }
            }
        }
    }
}
