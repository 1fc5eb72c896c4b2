/*
 * Declares the module operations: list all modules, add or update one and get it back, and delete
 * one by key.
 */
package uap.pub.fs.module.service;

import uap.pub.fs.domain.basic.ModuleVO;

/**
 * 对module操作的接口
 *
 */
public interface IModuleQueryService {
    /**
     * 获取所有的模块
     * @return
     */
    ModuleVO[] getAllModules();
    ModuleVO addModule(ModuleVO module);
    void deleteModule(String pk);
    ModuleVO updateModule(ModuleVO module);
}
