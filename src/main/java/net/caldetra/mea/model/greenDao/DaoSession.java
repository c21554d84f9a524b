/*
 * Builds one greenDAO data-access object for each entity type over a single Database, holds them,
 * and hands each out through a getter. The constructor works in three passes, in a fixed order.
 * First it copies each DaoConfig out of the supplied map and gives the copy an identity scope of
 * the requested type. Next it builds each DAO from its copy, with this session as owner. Last it
 * registers each DAO under its entity class so the inherited generic session methods can find it.
 * The configs are the shared state: the DAOs read their identity scope from them, and clear()
 * empties those scopes in one sweep.
 */
package net.caldetra.mea.model.greenDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are this session's own copies of the table configs, and each one carries the identity
     * scope its DAO caches loaded entities in. They are kept as fields, and not only handed to the
     * DAOs, because clear() reaches the caches through them. Adding an entity means adding a field
     * here, a clone-and-init pair, a DAO construction, a registerDao call, a clearIdentityScope
     * call and a getter, all with matching names.
     */
    private final DaoConfig colorsDaoConfig;
    private final DaoConfig whiteListEntryDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig customEventDaoConfig;
    private final DaoConfig dayDaoConfig;
    private final DaoConfig blockCategoryDaoConfig;
    private final DaoConfig blockDaoConfig;
    private final DaoConfig wallOfIdeaDaoConfig;
    private final DaoConfig personDaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig personHasTagsDaoConfig;
    private final DaoConfig answerDaoConfig;
    private final DaoConfig questionDaoConfig;
    private final DaoConfig surveyDaoConfig;
    private final DaoConfig eventsHaveVotingsDaoConfig;
    private final DaoConfig leadQuestionOptionDaoConfig;
    private final DaoConfig leadQuestionDaoConfig;
    private final DaoConfig userGroupDaoConfig;
    private final DaoConfig nomineeCategoryDaoConfig;
    private final DaoConfig nomineeDaoConfig;
    private final DaoConfig photoDaoConfig;
    private final DaoConfig photoAlbumDaoConfig;
    private final DaoConfig sponsorDaoConfig;
    private final DaoConfig sponsorCategoryDaoConfig;
    private final DaoConfig exhibitorDaoConfig;
    private final DaoConfig goodsGroupsDaoConfig;
    private final DaoConfig newsDaoConfig;
    private final DaoConfig documentDaoConfig;
    private final DaoConfig quizDaoConfig;
    private final DaoConfig chatDaoConfig;
    private final DaoConfig defaultScheduleEntryDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig customPageDaoConfig;
    private final DaoConfig contextHintDaoConfig;
    private final DaoConfig productDaoConfig;
    private final DaoConfig beaconRegionDaoConfig;
    private final DaoConfig pointsOfInterestDaoConfig;
    private final DaoConfig imagePOIDaoConfig;
    private final DaoConfig conventionDaoConfig;
    private final DaoConfig conventionHasPersonGroupsDaoConfig;
    private final DaoConfig personListSyncDaoConfig;
    private final DaoConfig menuItemsDaoConfig;
    private final DaoConfig dashboardItemsDaoConfig;
    private final DaoConfig notificationsDaoConfig;
    private final DaoConfig eventsHaveWallsDaoConfig;
    private final DaoConfig eventsHaveSpeakersDaoConfig;
    private final DaoConfig personHasGroupsDaoConfig;
    private final DaoConfig groupIsInGroupDaoConfig;
    private final DaoConfig conventionProfileDaoConfig;
    private final DaoConfig locationsDaoConfig;
    private final DaoConfig photoHavePhotoAlbumDaoConfig;
    private final DaoConfig exhibitorHaveGoodsGroupsDaoConfig;
    private final DaoConfig exhibitorHaveDocumentDaoConfig;
    private final DaoConfig exhibitorHaveEventDaoConfig;
    private final DaoConfig newsHaveUserGroupDaoConfig;
    private final DaoConfig blockHaveUserGroupDaoConfig;
    private final DaoConfig blockHaveBlockCategoryDaoConfig;
    private final DaoConfig dashboardItemsHaveUserGroupDaoConfig;
    private final DaoConfig menuItemsHaveUserGroupDaoConfig;
    private final DaoConfig contextHintHaveUserGroupDaoConfig;
    private final DaoConfig notificationsHaveUserGroupDaoConfig;
    private final DaoConfig documentHaveUserGroupDaoConfig;
    private final DaoConfig quizHaveUserGroupDaoConfig;

    /**
     * There is one DAO per entity, each built once in the constructor and never replaced. Callers
     * that keep a reference therefore hold a usable DAO for the whole life of the session. Each
     * DAO is bound to the config field of the same name prefix and to this session.
     */
    private final ColorsDao colorsDao;
    private final WhiteListEntryDao whiteListEntryDao;
    private final EventDao eventDao;
    private final CustomEventDao customEventDao;
    private final DayDao dayDao;
    private final BlockCategoryDao blockCategoryDao;
    private final BlockDao blockDao;
    private final WallOfIdeaDao wallOfIdeaDao;
    private final PersonDao personDao;
    private final TagDao tagDao;
    private final PersonHasTagsDao personHasTagsDao;
    private final AnswerDao answerDao;
    private final QuestionDao questionDao;
    private final SurveyDao surveyDao;
    private final EventsHaveVotingsDao eventsHaveVotingsDao;
    private final LeadQuestionOptionDao leadQuestionOptionDao;
    private final LeadQuestionDao leadQuestionDao;
    private final UserGroupDao userGroupDao;
    private final NomineeCategoryDao nomineeCategoryDao;
    private final NomineeDao nomineeDao;
    private final PhotoDao photoDao;
    private final PhotoAlbumDao photoAlbumDao;
    private final SponsorDao sponsorDao;
    private final SponsorCategoryDao sponsorCategoryDao;
    private final ExhibitorDao exhibitorDao;
    private final GoodsGroupsDao goodsGroupsDao;
    private final NewsDao newsDao;
    private final DocumentDao documentDao;
    private final QuizDao quizDao;
    private final ChatDao chatDao;
    private final DefaultScheduleEntryDao defaultScheduleEntryDao;
    private final NoteDao noteDao;
    private final CustomPageDao customPageDao;
    private final ContextHintDao contextHintDao;
    private final ProductDao productDao;
    private final BeaconRegionDao beaconRegionDao;
    private final PointsOfInterestDao pointsOfInterestDao;
    private final ImagePOIDao imagePOIDao;
    private final ConventionDao conventionDao;
    private final ConventionHasPersonGroupsDao conventionHasPersonGroupsDao;
    private final PersonListSyncDao personListSyncDao;
    private final MenuItemsDao menuItemsDao;
    private final DashboardItemsDao dashboardItemsDao;
    private final NotificationsDao notificationsDao;
    private final EventsHaveWallsDao eventsHaveWallsDao;
    private final EventsHaveSpeakersDao eventsHaveSpeakersDao;
    private final PersonHasGroupsDao personHasGroupsDao;
    private final GroupIsInGroupDao groupIsInGroupDao;
    private final ConventionProfileDao conventionProfileDao;
    private final LocationsDao locationsDao;
    private final PhotoHavePhotoAlbumDao photoHavePhotoAlbumDao;
    private final ExhibitorHaveGoodsGroupsDao exhibitorHaveGoodsGroupsDao;
    private final ExhibitorHaveDocumentDao exhibitorHaveDocumentDao;
    private final ExhibitorHaveEventDao exhibitorHaveEventDao;
    private final NewsHaveUserGroupDao newsHaveUserGroupDao;
    private final BlockHaveUserGroupDao blockHaveUserGroupDao;
    private final BlockHaveBlockCategoryDao blockHaveBlockCategoryDao;
    private final DashboardItemsHaveUserGroupDao dashboardItemsHaveUserGroupDao;
    private final MenuItemsHaveUserGroupDao menuItemsHaveUserGroupDao;
    private final ContextHintHaveUserGroupDao contextHintHaveUserGroupDao;
    private final NotificationsHaveUserGroupDao notificationsHaveUserGroupDao;
    private final DocumentHaveUserGroupDao documentHaveUserGroupDao;
    private final QuizHaveUserGroupDao quizHaveUserGroupDao;

    /**
     * The map must hold an entry for every DAO class named below. A missing entry makes get return
     * null, the clone that follows throws NullPointerException, and no session is built. The
     * single type argument is applied to every config, so all DAOs of one session cache in the
     * same way. The map itself is only read, never changed.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The superclass keeps the Database and the entity-to-DAO registry that registerDao fills
        // at the end of this constructor. Java requires this call to come first, and the DAOs
        // built further down are handed this session as their owner.
        super(db);

        // clone gives this session a config object of its own, so the identity scope set on it
        // below is not written into the map's entry. It is also not shared with another session
        // built from the same map. Without the clone, two sessions would share one cache and a
        // clear() on either would empty both.
        colorsDaoConfig = daoConfigMap.get(ColorsDao.class).clone();
        // With IdentityScopeType.Session the config gets an identity scope keyed by primary key, a
        // long-keyed one when the key is numeric. With IdentityScopeType.None it gets no scope,
        // and caching is off. For example, under Session two loads of key 5 through one DAO return
        // the same object; under None they return two distinct objects. This must happen before
        // the DAO is constructed, since the DAO takes its scope from the config when it is built.
        colorsDaoConfig.initIdentityScope(type);

        whiteListEntryDaoConfig = daoConfigMap.get(WhiteListEntryDao.class).clone();
        whiteListEntryDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        customEventDaoConfig = daoConfigMap.get(CustomEventDao.class).clone();
        customEventDaoConfig.initIdentityScope(type);

        dayDaoConfig = daoConfigMap.get(DayDao.class).clone();
        dayDaoConfig.initIdentityScope(type);

        blockCategoryDaoConfig = daoConfigMap.get(BlockCategoryDao.class).clone();
        blockCategoryDaoConfig.initIdentityScope(type);

        blockDaoConfig = daoConfigMap.get(BlockDao.class).clone();
        blockDaoConfig.initIdentityScope(type);

        wallOfIdeaDaoConfig = daoConfigMap.get(WallOfIdeaDao.class).clone();
        wallOfIdeaDaoConfig.initIdentityScope(type);

        // This is the same clone-then-scope step as above. The pairs do not depend on one another,
        // so their order among themselves does not matter. What matters is that each pair finishes
        // before its DAO is constructed in the second pass.
        personDaoConfig = daoConfigMap.get(PersonDao.class).clone();
        personDaoConfig.initIdentityScope(type);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        personHasTagsDaoConfig = daoConfigMap.get(PersonHasTagsDao.class).clone();
        personHasTagsDaoConfig.initIdentityScope(type);

        answerDaoConfig = daoConfigMap.get(AnswerDao.class).clone();
        answerDaoConfig.initIdentityScope(type);

        questionDaoConfig = daoConfigMap.get(QuestionDao.class).clone();
        questionDaoConfig.initIdentityScope(type);

        surveyDaoConfig = daoConfigMap.get(SurveyDao.class).clone();
        surveyDaoConfig.initIdentityScope(type);

        eventsHaveVotingsDaoConfig = daoConfigMap.get(EventsHaveVotingsDao.class).clone();
        eventsHaveVotingsDaoConfig.initIdentityScope(type);

        leadQuestionOptionDaoConfig = daoConfigMap.get(LeadQuestionOptionDao.class).clone();
        leadQuestionOptionDaoConfig.initIdentityScope(type);

        leadQuestionDaoConfig = daoConfigMap.get(LeadQuestionDao.class).clone();
        leadQuestionDaoConfig.initIdentityScope(type);

        // Each pair reads only its own map entry. A new entity's pair can therefore go anywhere in
        // this run, as long as the class used as the map key is the DAO class later built from
        // this field.
        userGroupDaoConfig = daoConfigMap.get(UserGroupDao.class).clone();
        userGroupDaoConfig.initIdentityScope(type);

        nomineeCategoryDaoConfig = daoConfigMap.get(NomineeCategoryDao.class).clone();
        nomineeCategoryDaoConfig.initIdentityScope(type);

        nomineeDaoConfig = daoConfigMap.get(NomineeDao.class).clone();
        nomineeDaoConfig.initIdentityScope(type);

        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        photoAlbumDaoConfig = daoConfigMap.get(PhotoAlbumDao.class).clone();
        photoAlbumDaoConfig.initIdentityScope(type);

        sponsorDaoConfig = daoConfigMap.get(SponsorDao.class).clone();
        sponsorDaoConfig.initIdentityScope(type);

        sponsorCategoryDaoConfig = daoConfigMap.get(SponsorCategoryDao.class).clone();
        sponsorCategoryDaoConfig.initIdentityScope(type);

        exhibitorDaoConfig = daoConfigMap.get(ExhibitorDao.class).clone();
        exhibitorDaoConfig.initIdentityScope(type);

        goodsGroupsDaoConfig = daoConfigMap.get(GoodsGroupsDao.class).clone();
        goodsGroupsDaoConfig.initIdentityScope(type);

        newsDaoConfig = daoConfigMap.get(NewsDao.class).clone();
        newsDaoConfig.initIdentityScope(type);

        documentDaoConfig = daoConfigMap.get(DocumentDao.class).clone();
        documentDaoConfig.initIdentityScope(type);

        quizDaoConfig = daoConfigMap.get(QuizDao.class).clone();
        quizDaoConfig.initIdentityScope(type);

        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        chatDaoConfig.initIdentityScope(type);

        defaultScheduleEntryDaoConfig = daoConfigMap.get(DefaultScheduleEntryDao.class).clone();
        defaultScheduleEntryDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        customPageDaoConfig = daoConfigMap.get(CustomPageDao.class).clone();
        customPageDaoConfig.initIdentityScope(type);

        contextHintDaoConfig = daoConfigMap.get(ContextHintDao.class).clone();
        contextHintDaoConfig.initIdentityScope(type);

        productDaoConfig = daoConfigMap.get(ProductDao.class).clone();
        productDaoConfig.initIdentityScope(type);

        beaconRegionDaoConfig = daoConfigMap.get(BeaconRegionDao.class).clone();
        beaconRegionDaoConfig.initIdentityScope(type);

        pointsOfInterestDaoConfig = daoConfigMap.get(PointsOfInterestDao.class).clone();
        pointsOfInterestDaoConfig.initIdentityScope(type);

        imagePOIDaoConfig = daoConfigMap.get(ImagePOIDao.class).clone();
        imagePOIDaoConfig.initIdentityScope(type);

        conventionDaoConfig = daoConfigMap.get(ConventionDao.class).clone();
        conventionDaoConfig.initIdentityScope(type);

        // The map is keyed by DAO class, not by entity class. Here the lookup key and the field
        // prefix must name the same DAO, or the DAO built below would receive another table's
        // config and read or write the wrong table.
        conventionHasPersonGroupsDaoConfig = daoConfigMap.get(ConventionHasPersonGroupsDao.class).clone();
        conventionHasPersonGroupsDaoConfig.initIdentityScope(type);

        personListSyncDaoConfig = daoConfigMap.get(PersonListSyncDao.class).clone();
        personListSyncDaoConfig.initIdentityScope(type);

        menuItemsDaoConfig = daoConfigMap.get(MenuItemsDao.class).clone();
        menuItemsDaoConfig.initIdentityScope(type);

        dashboardItemsDaoConfig = daoConfigMap.get(DashboardItemsDao.class).clone();
        dashboardItemsDaoConfig.initIdentityScope(type);

        notificationsDaoConfig = daoConfigMap.get(NotificationsDao.class).clone();
        notificationsDaoConfig.initIdentityScope(type);

        eventsHaveWallsDaoConfig = daoConfigMap.get(EventsHaveWallsDao.class).clone();
        eventsHaveWallsDaoConfig.initIdentityScope(type);

        eventsHaveSpeakersDaoConfig = daoConfigMap.get(EventsHaveSpeakersDao.class).clone();
        eventsHaveSpeakersDaoConfig.initIdentityScope(type);

        personHasGroupsDaoConfig = daoConfigMap.get(PersonHasGroupsDao.class).clone();
        personHasGroupsDaoConfig.initIdentityScope(type);

        groupIsInGroupDaoConfig = daoConfigMap.get(GroupIsInGroupDao.class).clone();
        groupIsInGroupDaoConfig.initIdentityScope(type);

        conventionProfileDaoConfig = daoConfigMap.get(ConventionProfileDao.class).clone();
        conventionProfileDaoConfig.initIdentityScope(type);

        locationsDaoConfig = daoConfigMap.get(LocationsDao.class).clone();
        locationsDaoConfig.initIdentityScope(type);

        photoHavePhotoAlbumDaoConfig = daoConfigMap.get(PhotoHavePhotoAlbumDao.class).clone();
        photoHavePhotoAlbumDaoConfig.initIdentityScope(type);

        exhibitorHaveGoodsGroupsDaoConfig = daoConfigMap.get(ExhibitorHaveGoodsGroupsDao.class).clone();
        exhibitorHaveGoodsGroupsDaoConfig.initIdentityScope(type);

        exhibitorHaveDocumentDaoConfig = daoConfigMap.get(ExhibitorHaveDocumentDao.class).clone();
        exhibitorHaveDocumentDaoConfig.initIdentityScope(type);

        exhibitorHaveEventDaoConfig = daoConfigMap.get(ExhibitorHaveEventDao.class).clone();
        exhibitorHaveEventDaoConfig.initIdentityScope(type);

        newsHaveUserGroupDaoConfig = daoConfigMap.get(NewsHaveUserGroupDao.class).clone();
        newsHaveUserGroupDaoConfig.initIdentityScope(type);

        blockHaveUserGroupDaoConfig = daoConfigMap.get(BlockHaveUserGroupDao.class).clone();
        blockHaveUserGroupDaoConfig.initIdentityScope(type);

        blockHaveBlockCategoryDaoConfig = daoConfigMap.get(BlockHaveBlockCategoryDao.class).clone();
        blockHaveBlockCategoryDaoConfig.initIdentityScope(type);

        dashboardItemsHaveUserGroupDaoConfig = daoConfigMap.get(DashboardItemsHaveUserGroupDao.class).clone();
        dashboardItemsHaveUserGroupDaoConfig.initIdentityScope(type);

        menuItemsHaveUserGroupDaoConfig = daoConfigMap.get(MenuItemsHaveUserGroupDao.class).clone();
        menuItemsHaveUserGroupDaoConfig.initIdentityScope(type);

        contextHintHaveUserGroupDaoConfig = daoConfigMap.get(ContextHintHaveUserGroupDao.class).clone();
        contextHintHaveUserGroupDaoConfig.initIdentityScope(type);

        notificationsHaveUserGroupDaoConfig = daoConfigMap.get(NotificationsHaveUserGroupDao.class).clone();
        notificationsHaveUserGroupDaoConfig.initIdentityScope(type);

        documentHaveUserGroupDaoConfig = daoConfigMap.get(DocumentHaveUserGroupDao.class).clone();
        documentHaveUserGroupDaoConfig.initIdentityScope(type);

        // This is the last clone-and-scope pair. Every config field is final, so each one must be
        // assigned exactly once in this constructor or the class will not compile.
        quizHaveUserGroupDaoConfig = daoConfigMap.get(QuizHaveUserGroupDao.class).clone();
        quizHaveUserGroupDaoConfig.initIdentityScope(type);

        // The second pass starts only after every config has its scope, which is why it is split
        // from the first pass rather than built per entity inline. Each DAO is paired with its own
        // config and with this session. Swapping two config arguments would make a DAO work
        // against another table and another table's cache.
        colorsDao = new ColorsDao(colorsDaoConfig, this);
        whiteListEntryDao = new WhiteListEntryDao(whiteListEntryDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        customEventDao = new CustomEventDao(customEventDaoConfig, this);
        dayDao = new DayDao(dayDaoConfig, this);
        blockCategoryDao = new BlockCategoryDao(blockCategoryDaoConfig, this);
        blockDao = new BlockDao(blockDaoConfig, this);
        wallOfIdeaDao = new WallOfIdeaDao(wallOfIdeaDaoConfig, this);
        // The person DAO is built from the person config like the others. Its scope is already in
        // place because the first pass finished before this line runs.
        personDao = new PersonDao(personDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);
        personHasTagsDao = new PersonHasTagsDao(personHasTagsDaoConfig, this);
        answerDao = new AnswerDao(answerDaoConfig, this);
        questionDao = new QuestionDao(questionDaoConfig, this);
        surveyDao = new SurveyDao(surveyDaoConfig, this);
        eventsHaveVotingsDao = new EventsHaveVotingsDao(eventsHaveVotingsDaoConfig, this);
        leadQuestionOptionDao = new LeadQuestionOptionDao(leadQuestionOptionDaoConfig, this);
        leadQuestionDao = new LeadQuestionDao(leadQuestionDaoConfig, this);
        userGroupDao = new UserGroupDao(userGroupDaoConfig, this);
        nomineeCategoryDao = new NomineeCategoryDao(nomineeCategoryDaoConfig, this);
        nomineeDao = new NomineeDao(nomineeDaoConfig, this);
        photoDao = new PhotoDao(photoDaoConfig, this);
        photoAlbumDao = new PhotoAlbumDao(photoAlbumDaoConfig, this);
        sponsorDao = new SponsorDao(sponsorDaoConfig, this);
        sponsorCategoryDao = new SponsorCategoryDao(sponsorCategoryDaoConfig, this);
        exhibitorDao = new ExhibitorDao(exhibitorDaoConfig, this);
        goodsGroupsDao = new GoodsGroupsDao(goodsGroupsDaoConfig, this);
        newsDao = new NewsDao(newsDaoConfig, this);
        documentDao = new DocumentDao(documentDaoConfig, this);
        quizDao = new QuizDao(quizDaoConfig, this);
        chatDao = new ChatDao(chatDaoConfig, this);
        defaultScheduleEntryDao = new DefaultScheduleEntryDao(defaultScheduleEntryDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        customPageDao = new CustomPageDao(customPageDaoConfig, this);
        contextHintDao = new ContextHintDao(contextHintDaoConfig, this);
        productDao = new ProductDao(productDaoConfig, this);
        beaconRegionDao = new BeaconRegionDao(beaconRegionDaoConfig, this);
        pointsOfInterestDao = new PointsOfInterestDao(pointsOfInterestDaoConfig, this);
        imagePOIDao = new ImagePOIDao(imagePOIDaoConfig, this);
        // Constructor arguments follow the same pattern for every entity: the config of the same
        // prefix first, this session second. A new DAO added here must follow it.
        conventionDao = new ConventionDao(conventionDaoConfig, this);
        conventionHasPersonGroupsDao = new ConventionHasPersonGroupsDao(conventionHasPersonGroupsDaoConfig, this);
        personListSyncDao = new PersonListSyncDao(personListSyncDaoConfig, this);
        menuItemsDao = new MenuItemsDao(menuItemsDaoConfig, this);
        dashboardItemsDao = new DashboardItemsDao(dashboardItemsDaoConfig, this);
        notificationsDao = new NotificationsDao(notificationsDaoConfig, this);
        eventsHaveWallsDao = new EventsHaveWallsDao(eventsHaveWallsDaoConfig, this);
        eventsHaveSpeakersDao = new EventsHaveSpeakersDao(eventsHaveSpeakersDaoConfig, this);
        personHasGroupsDao = new PersonHasGroupsDao(personHasGroupsDaoConfig, this);
        groupIsInGroupDao = new GroupIsInGroupDao(groupIsInGroupDaoConfig, this);
        conventionProfileDao = new ConventionProfileDao(conventionProfileDaoConfig, this);
        locationsDao = new LocationsDao(locationsDaoConfig, this);
        photoHavePhotoAlbumDao = new PhotoHavePhotoAlbumDao(photoHavePhotoAlbumDaoConfig, this);
        exhibitorHaveGoodsGroupsDao = new ExhibitorHaveGoodsGroupsDao(exhibitorHaveGoodsGroupsDaoConfig, this);
        exhibitorHaveDocumentDao = new ExhibitorHaveDocumentDao(exhibitorHaveDocumentDaoConfig, this);
        exhibitorHaveEventDao = new ExhibitorHaveEventDao(exhibitorHaveEventDaoConfig, this);
        newsHaveUserGroupDao = new NewsHaveUserGroupDao(newsHaveUserGroupDaoConfig, this);
        blockHaveUserGroupDao = new BlockHaveUserGroupDao(blockHaveUserGroupDaoConfig, this);
        blockHaveBlockCategoryDao = new BlockHaveBlockCategoryDao(blockHaveBlockCategoryDaoConfig, this);
        dashboardItemsHaveUserGroupDao = new DashboardItemsHaveUserGroupDao(dashboardItemsHaveUserGroupDaoConfig, this);
        menuItemsHaveUserGroupDao = new MenuItemsHaveUserGroupDao(menuItemsHaveUserGroupDaoConfig, this);
        contextHintHaveUserGroupDao = new ContextHintHaveUserGroupDao(contextHintHaveUserGroupDaoConfig, this);
        notificationsHaveUserGroupDao = new NotificationsHaveUserGroupDao(notificationsHaveUserGroupDaoConfig, this);
        documentHaveUserGroupDao = new DocumentHaveUserGroupDao(documentHaveUserGroupDaoConfig, this);
        quizHaveUserGroupDao = new QuizHaveUserGroupDao(quizHaveUserGroupDaoConfig, this);

        // registerDao records, in the superclass, which DAO serves which entity class. The
        // session's generic methods, such as insert, update, delete, load by class and key, and
        // queryBuilder by class, look the DAO up by that class. An entity left out of this pass
        // still works through its getter, but those generic calls find no DAO for it and throw.
        // Registration comes last so every DAO is fully built before the registry can hand it out.
        registerDao(Colors.class, colorsDao);
        registerDao(WhiteListEntry.class, whiteListEntryDao);
        registerDao(Event.class, eventDao);
        registerDao(CustomEvent.class, customEventDao);
        registerDao(Day.class, dayDao);
        registerDao(BlockCategory.class, blockCategoryDao);
        registerDao(Block.class, blockDao);
        registerDao(WallOfIdea.class, wallOfIdeaDao);
        // Once registered, the person DAO is reached both through its getter and through the
        // generic session methods. Both routes use this one instance and one cache.
        registerDao(Person.class, personDao);
        registerDao(Tag.class, tagDao);
        registerDao(PersonHasTags.class, personHasTagsDao);
        registerDao(Answer.class, answerDao);
        registerDao(Question.class, questionDao);
        registerDao(Survey.class, surveyDao);
        registerDao(EventsHaveVotings.class, eventsHaveVotingsDao);
        registerDao(LeadQuestionOption.class, leadQuestionOptionDao);
        registerDao(LeadQuestion.class, leadQuestionDao);
        registerDao(UserGroup.class, userGroupDao);
        registerDao(NomineeCategory.class, nomineeCategoryDao);
        registerDao(Nominee.class, nomineeDao);
        registerDao(Photo.class, photoDao);
        registerDao(PhotoAlbum.class, photoAlbumDao);
        registerDao(Sponsor.class, sponsorDao);
        registerDao(SponsorCategory.class, sponsorCategoryDao);
        registerDao(Exhibitor.class, exhibitorDao);
        registerDao(GoodsGroups.class, goodsGroupsDao);
        registerDao(News.class, newsDao);
        registerDao(Document.class, documentDao);
        registerDao(Quiz.class, quizDao);
        registerDao(Chat.class, chatDao);
        registerDao(DefaultScheduleEntry.class, defaultScheduleEntryDao);
        registerDao(Note.class, noteDao);
        registerDao(CustomPage.class, customPageDao);
        registerDao(ContextHint.class, contextHintDao);
        registerDao(Product.class, productDao);
        registerDao(BeaconRegion.class, beaconRegionDao);
        registerDao(PointsOfInterest.class, pointsOfInterestDao);
        registerDao(ImagePOI.class, imagePOIDao);
        // The key here is the entity class, while the map in the first pass was keyed by the DAO
        // class. Mixing the two up is an easy slip when adding an entity.
        registerDao(Convention.class, conventionDao);
        registerDao(ConventionHasPersonGroups.class, conventionHasPersonGroupsDao);
        registerDao(PersonListSync.class, personListSyncDao);
        registerDao(MenuItems.class, menuItemsDao);
        registerDao(DashboardItems.class, dashboardItemsDao);
        registerDao(Notifications.class, notificationsDao);
        registerDao(EventsHaveWalls.class, eventsHaveWallsDao);
        registerDao(EventsHaveSpeakers.class, eventsHaveSpeakersDao);
        registerDao(PersonHasGroups.class, personHasGroupsDao);
        registerDao(GroupIsInGroup.class, groupIsInGroupDao);
        registerDao(ConventionProfile.class, conventionProfileDao);
        registerDao(Locations.class, locationsDao);
        registerDao(PhotoHavePhotoAlbum.class, photoHavePhotoAlbumDao);
        registerDao(ExhibitorHaveGoodsGroups.class, exhibitorHaveGoodsGroupsDao);
        registerDao(ExhibitorHaveDocument.class, exhibitorHaveDocumentDao);
        registerDao(ExhibitorHaveEvent.class, exhibitorHaveEventDao);
        registerDao(NewsHaveUserGroup.class, newsHaveUserGroupDao);
        registerDao(BlockHaveUserGroup.class, blockHaveUserGroupDao);
        registerDao(BlockHaveBlockCategory.class, blockHaveBlockCategoryDao);
        registerDao(DashboardItemsHaveUserGroup.class, dashboardItemsHaveUserGroupDao);
        registerDao(MenuItemsHaveUserGroup.class, menuItemsHaveUserGroupDao);
        registerDao(ContextHintHaveUserGroup.class, contextHintHaveUserGroupDao);
        registerDao(NotificationsHaveUserGroup.class, notificationsHaveUserGroupDao);
        registerDao(DocumentHaveUserGroup.class, documentHaveUserGroupDao);
        // This is the last registration. After it the constructor returns, and every DAO field,
        // config field and registry entry is set.
        registerDao(QuizHaveUserGroup.class, quizHaveUserGroupDao);
    }
    
    /**
     * Empties the identity scope of each config, so the next load of any entity reads it from the
     * database into a new object instead of returning a cached one. Entity objects that callers
     * already hold are left as they are, but they are no longer the cached instance for their key.
     * Nothing in the database changes. Under IdentityScopeType.None the configs carry no scope, so
     * there is nothing to empty.
     */
    public void clear() {
        // Each call reaches the same scope object its DAO was given at construction, which is why
        // clearing through the config empties the DAO's cache. A config added to the class but
        // left out of this list would keep its cache after clear().
        colorsDaoConfig.clearIdentityScope();
        whiteListEntryDaoConfig.clearIdentityScope();
        eventDaoConfig.clearIdentityScope();
        customEventDaoConfig.clearIdentityScope();
        dayDaoConfig.clearIdentityScope();
        blockCategoryDaoConfig.clearIdentityScope();
        blockDaoConfig.clearIdentityScope();
        wallOfIdeaDaoConfig.clearIdentityScope();
        personDaoConfig.clearIdentityScope();
        tagDaoConfig.clearIdentityScope();
        personHasTagsDaoConfig.clearIdentityScope();
        answerDaoConfig.clearIdentityScope();
        questionDaoConfig.clearIdentityScope();
        surveyDaoConfig.clearIdentityScope();
        eventsHaveVotingsDaoConfig.clearIdentityScope();
        leadQuestionOptionDaoConfig.clearIdentityScope();
        leadQuestionDaoConfig.clearIdentityScope();
        userGroupDaoConfig.clearIdentityScope();
        nomineeCategoryDaoConfig.clearIdentityScope();
        nomineeDaoConfig.clearIdentityScope();
        photoDaoConfig.clearIdentityScope();
        photoAlbumDaoConfig.clearIdentityScope();
        sponsorDaoConfig.clearIdentityScope();
        sponsorCategoryDaoConfig.clearIdentityScope();
        exhibitorDaoConfig.clearIdentityScope();
        goodsGroupsDaoConfig.clearIdentityScope();
        newsDaoConfig.clearIdentityScope();
        documentDaoConfig.clearIdentityScope();
        quizDaoConfig.clearIdentityScope();
        chatDaoConfig.clearIdentityScope();
        defaultScheduleEntryDaoConfig.clearIdentityScope();
        noteDaoConfig.clearIdentityScope();
        customPageDaoConfig.clearIdentityScope();
        contextHintDaoConfig.clearIdentityScope();
        productDaoConfig.clearIdentityScope();
        beaconRegionDaoConfig.clearIdentityScope();
        pointsOfInterestDaoConfig.clearIdentityScope();
        imagePOIDaoConfig.clearIdentityScope();
        conventionDaoConfig.clearIdentityScope();
        conventionHasPersonGroupsDaoConfig.clearIdentityScope();
        personListSyncDaoConfig.clearIdentityScope();
        menuItemsDaoConfig.clearIdentityScope();
        dashboardItemsDaoConfig.clearIdentityScope();
        notificationsDaoConfig.clearIdentityScope();
        eventsHaveWallsDaoConfig.clearIdentityScope();
        eventsHaveSpeakersDaoConfig.clearIdentityScope();
        personHasGroupsDaoConfig.clearIdentityScope();
        groupIsInGroupDaoConfig.clearIdentityScope();
        conventionProfileDaoConfig.clearIdentityScope();
        locationsDaoConfig.clearIdentityScope();
        photoHavePhotoAlbumDaoConfig.clearIdentityScope();
        exhibitorHaveGoodsGroupsDaoConfig.clearIdentityScope();
        exhibitorHaveDocumentDaoConfig.clearIdentityScope();
        exhibitorHaveEventDaoConfig.clearIdentityScope();
        newsHaveUserGroupDaoConfig.clearIdentityScope();
        blockHaveUserGroupDaoConfig.clearIdentityScope();
        blockHaveBlockCategoryDaoConfig.clearIdentityScope();
        dashboardItemsHaveUserGroupDaoConfig.clearIdentityScope();
        menuItemsHaveUserGroupDaoConfig.clearIdentityScope();
        contextHintHaveUserGroupDaoConfig.clearIdentityScope();
        notificationsHaveUserGroupDaoConfig.clearIdentityScope();
        documentHaveUserGroupDaoConfig.clearIdentityScope();
        // This is the last scope cleared. The list runs in the same order as the field
        // declarations, which makes a missing entry easy to spot when comparing the two.
        quizHaveUserGroupDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO built in the constructor. The field is final, so every call returns the same
     * instance, with the same identity scope.
     */
    public ColorsDao getColorsDao() {
        return colorsDao;
    }

    public WhiteListEntryDao getWhiteListEntryDao() {
        return whiteListEntryDao;
    }

    /**
     * All callers of this session share this DAO, so event objects loaded through it come from the
     * one cache that clear() empties.
     */
    public EventDao getEventDao() {
        return eventDao;
    }

    public CustomEventDao getCustomEventDao() {
        return customEventDao;
    }

    /**
     * After the constructor has returned this is never null, because every DAO field is assigned
     * before it ends.
     */
    public DayDao getDayDao() {
        return dayDao;
    }

    public BlockCategoryDao getBlockCategoryDao() {
        return blockCategoryDao;
    }

    /**
     * The instance returned here is the one registered for the Block class. Code using it and code
     * using the generic session methods therefore see the same cached objects.
     */
    public BlockDao getBlockDao() {
        return blockDao;
    }

    public WallOfIdeaDao getWallOfIdeaDao() {
        return wallOfIdeaDao;
    }

    /**
     * Objects loaded through this DAO and through the generic session methods for Person share one
     * cache while the scope type is Session.
     */
    public PersonDao getPersonDao() {
        return personDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public PersonHasTagsDao getPersonHasTagsDao() {
        return personHasTagsDao;
    }

    public AnswerDao getAnswerDao() {
        return answerDao;
    }

    /**
     * Returns the same object on every call. A reference kept across a clear() keeps working, but
     * the loads that follow read fresh rows instead of cached objects.
     */
    public QuestionDao getQuestionDao() {
        return questionDao;
    }

    public SurveyDao getSurveyDao() {
        return surveyDao;
    }

    public EventsHaveVotingsDao getEventsHaveVotingsDao() {
        return eventsHaveVotingsDao;
    }

    public LeadQuestionOptionDao getLeadQuestionOptionDao() {
        return leadQuestionOptionDao;
    }

    public LeadQuestionDao getLeadQuestionDao() {
        return leadQuestionDao;
    }

    /**
     * After clear() this DAO still works; its next loads rebuild objects from the database.
     */
    public UserGroupDao getUserGroupDao() {
        return userGroupDao;
    }

    public NomineeCategoryDao getNomineeCategoryDao() {
        return nomineeCategoryDao;
    }

    public NomineeDao getNomineeDao() {
        return nomineeDao;
    }

    /**
     * The photo DAO's cache lives in photoDaoConfig. Clearing that config, directly or through
     * clear(), empties what this DAO returns from memory.
     */
    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public PhotoAlbumDao getPhotoAlbumDao() {
        return photoAlbumDao;
    }

    public SponsorDao getSponsorDao() {
        return sponsorDao;
    }

    public SponsorCategoryDao getSponsorCategoryDao() {
        return sponsorCategoryDao;
    }

    /**
     * Valid for the life of the session. A second session over the same database builds its own
     * DAO and cache, so an object from one session is not the identical object from the other,
     * even for the same key.
     */
    public ExhibitorDao getExhibitorDao() {
        return exhibitorDao;
    }

    public GoodsGroupsDao getGoodsGroupsDao() {
        return goodsGroupsDao;
    }

    public NewsDao getNewsDao() {
        return newsDao;
    }

    public DocumentDao getDocumentDao() {
        return documentDao;
    }

    /**
     * This is a plain field read with no lazy creation. Its cost is the same on the first call as
     * on any later one.
     */
    public QuizDao getQuizDao() {
        return quizDao;
    }

    public ChatDao getChatDao() {
        return chatDao;
    }

    public DefaultScheduleEntryDao getDefaultScheduleEntryDao() {
        return defaultScheduleEntryDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public CustomPageDao getCustomPageDao() {
        return customPageDao;
    }

    public ContextHintDao getContextHintDao() {
        return contextHintDao;
    }

    /**
     * The product DAO follows the same rules as the others: one instance, one config, one scope,
     * all fixed when the constructor ran.
     */
    public ProductDao getProductDao() {
        return productDao;
    }

    public BeaconRegionDao getBeaconRegionDao() {
        return beaconRegionDao;
    }

    public PointsOfInterestDao getPointsOfInterestDao() {
        return pointsOfInterestDao;
    }

    public ImagePOIDao getImagePOIDao() {
        return imagePOIDao;
    }

    /**
     * Returns the convention DAO registered for the Convention class. Loads through it and through
     * the generic load by class share a cache.
     */
    public ConventionDao getConventionDao() {
        return conventionDao;
    }

    public ConventionHasPersonGroupsDao getConventionHasPersonGroupsDao() {
        return conventionHasPersonGroupsDao;
    }

    public PersonListSyncDao getPersonListSyncDao() {
        return personListSyncDao;
    }

    public MenuItemsDao getMenuItemsDao() {
        return menuItemsDao;
    }

    public DashboardItemsDao getDashboardItemsDao() {
        return dashboardItemsDao;
    }

    public NotificationsDao getNotificationsDao() {
        return notificationsDao;
    }

    /**
     * Its config was cloned from the map entry keyed by this DAO's class. The cache behind it is
     * local to this session.
     */
    public EventsHaveWallsDao getEventsHaveWallsDao() {
        return eventsHaveWallsDao;
    }

    public EventsHaveSpeakersDao getEventsHaveSpeakersDao() {
        return eventsHaveSpeakersDao;
    }

    public PersonHasGroupsDao getPersonHasGroupsDao() {
        return personHasGroupsDao;
    }

    public GroupIsInGroupDao getGroupIsInGroupDao() {
        return groupIsInGroupDao;
    }

    public ConventionProfileDao getConventionProfileDao() {
        return conventionProfileDao;
    }

    /**
     * The locations DAO's cache is emptied by clear() along with all the others; no method here
     * clears one DAO alone.
     */
    public LocationsDao getLocationsDao() {
        return locationsDao;
    }

    public PhotoHavePhotoAlbumDao getPhotoHavePhotoAlbumDao() {
        return photoHavePhotoAlbumDao;
    }

    public ExhibitorHaveGoodsGroupsDao getExhibitorHaveGoodsGroupsDao() {
        return exhibitorHaveGoodsGroupsDao;
    }

    public ExhibitorHaveDocumentDao getExhibitorHaveDocumentDao() {
        return exhibitorHaveDocumentDao;
    }

    public ExhibitorHaveEventDao getExhibitorHaveEventDao() {
        return exhibitorHaveEventDao;
    }

    /**
     * Like every getter here, it does not check state and cannot fail; the constructor has already
     * done all the work.
     */
    public NewsHaveUserGroupDao getNewsHaveUserGroupDao() {
        return newsHaveUserGroupDao;
    }

    public BlockHaveUserGroupDao getBlockHaveUserGroupDao() {
        return blockHaveUserGroupDao;
    }

    public BlockHaveBlockCategoryDao getBlockHaveBlockCategoryDao() {
        return blockHaveBlockCategoryDao;
    }

    public DashboardItemsHaveUserGroupDao getDashboardItemsHaveUserGroupDao() {
        return dashboardItemsHaveUserGroupDao;
    }

    /**
     * The identity scope type passed to the constructor decides whether this DAO caches at all.
     * Under None each load builds a new object.
     */
    public MenuItemsHaveUserGroupDao getMenuItemsHaveUserGroupDao() {
        return menuItemsHaveUserGroupDao;
    }

    public ContextHintHaveUserGroupDao getContextHintHaveUserGroupDao() {
        return contextHintHaveUserGroupDao;
    }

    public NotificationsHaveUserGroupDao getNotificationsHaveUserGroupDao() {
        return notificationsHaveUserGroupDao;
    }

    public DocumentHaveUserGroupDao getDocumentHaveUserGroupDao() {
        return documentHaveUserGroupDao;
    }

    /**
     * This is the last getter. Each DAO field has exactly one getter, so an added entity needs one
     * here as well.
     */
    public QuizHaveUserGroupDao getQuizHaveUserGroupDao() {
        return quizHaveUserGroupDao;
    }

}
