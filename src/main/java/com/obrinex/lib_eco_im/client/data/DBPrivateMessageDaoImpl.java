/*
 * An ORMLite BaseDaoImpl for IMDBPrivateMessageModel rows keyed by Integer that only passes the
 * data class to the base constructor.
 */
package com.obrinex.lib_eco_im.client.data;

import com.obrinex.lib_eco_im.model.IMDBPrivateMessageModel;
import com.j256.ormlite.dao.BaseDaoImpl;

import java.sql.SQLException;

class DBPrivateMessageDaoImpl extends BaseDaoImpl<IMDBPrivateMessageModel, Integer> {

    protected DBPrivateMessageDaoImpl(Class<IMDBPrivateMessageModel> dataClass) throws SQLException {
        super(dataClass);
    }
}
