/*
 * Abstract CompetitionManager specialised by competition, game-id and listener types. It is built
 * from a CometD client facade and only passes that facade to the superclass.
 */
package com.dorvolio.live.client.competition.cometd;

import com.dorvolio.live.client.cometd.CometDClientFacade;
import com.dorvolio.live.client.competition.CompetitionBase;
import com.dorvolio.live.client.competition.CompetitionGameId;
import com.dorvolio.live.client.competition.CompetitionListener;
import com.dorvolio.live.client.competition.CompetitionManager;

public abstract class CompetitionBaseHandler<C extends CompetitionBase,
        CG extends CompetitionGameId,
        CL extends CompetitionListener<C, CG>>
        extends CompetitionManager<C, CG, CL> {

    public CompetitionBaseHandler(CometDClientFacade client) {
        super(client);
    }

}
