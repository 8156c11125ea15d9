/*
 * Routes string commands to annotated handler methods by reflection. registerHandlers scans the
 * public methods of a class, inherited ones included, and maps each non-empty @ServiceCmd cmd
 * value to a holder of the target object and method. dispatch looks the command up and invokes
 * that method with the content as its only argument. ServiceCmd must be retained at runtime, or
 * the scan finds nothing.
 */
package com.tencent.qlink.service;

import android.os.Message;
import android.text.TextUtils;

import com.tencent.qlink.util.QlinkAppUtil$Log;

import java.lang.reflect.Method;
import java.util.HashMap;

import unnamed.CmdMethodHolder;

public class ServiceCmdDispatcher {

    private HashMap handlers = new HashMap();

    public ServiceCmdDispatcher(){

    }

    public void registerHandlers( Object target, Class cls){
        Method[] methods = cls.getMethods();
        for(Method m : methods){
            if(m.isAnnotationPresent(ServiceCmd.class)){
                m.setAccessible(true);
                ServiceCmd iCmd = m.getAnnotation(ServiceCmd.class);
                CmdMethodHolder holder = new CmdMethodHolder(this);
                holder.target = target;
                holder.method = m;

                QlinkAppUtil$Log.d("ServiceCmdDispatcher",
                        QlinkAppUtil$Log.USR, "loadMethods <- cmd:"
                        + iCmd + " method:" + m.getName());

                if( (iCmd != null) && (!TextUtils.isEmpty(iCmd.cmd())) ){
                    // A repeated cmd value replaces the earlier entry, and since getMethods
                    // returns methods in no fixed order, which duplicate wins is not fixed either.
                    this.handlers.put(iCmd.cmd(), holder);
                }
            }
        }
    }

    /**
     * Null content, an unknown command and an exception from the call all end silently. The
     * handler must take exactly one parameter assignable from content, else invoke throws and the
     * exception is only printed. The result is always null.
     */
    public Message dispatch(String cmd, Object content){
        if(content != null){
            CmdMethodHolder holder = (CmdMethodHolder)this.handlers.get(cmd);
            if((holder != null) && (holder.method != null)){
                try{
                    holder.method.invoke(holder.target, content);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * handlers is set to null, so clear must be the last call made on this dispatcher.
     */
    public void clear(){
        if(this.handlers != null){
            this.handlers.clear();
            this.handlers = null;
        }
    }
}
