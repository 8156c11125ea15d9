// Host stand-in: the host's database entity manager factory; the plug-in keeps no entities.
package com.tencent.mobileqq.persistence;

public class EntityManagerFactory {
}
