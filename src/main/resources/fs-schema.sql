-- Tables of the file storage, run on the first connection to each data source (H2).

-- one stored file of a module (bucket), addressed by path
CREATE TABLE IF NOT EXISTS bap_fs_header (
    guid VARCHAR(40) PRIMARY KEY,
    name VARCHAR(300),
    path VARCHAR(300),
    module VARCHAR(100),
    filetype VARCHAR(30),
    filesize BIGINT,
    version INT,
    creator VARCHAR(60),
    createtime CHAR(19),
    lastmodifier VARCHAR(60),
    lastmodifytime CHAR(19)
);

-- one version of a stored file: where its content lies and how it is stored
CREATE TABLE IF NOT EXISTS bap_fs_body (
    guid VARCHAR(40) PRIMARY KEY,
    headid VARCHAR(40),
    filetype VARCHAR(30),
    storepath VARCHAR(500),
    cryptoflag INT,
    compressflag INT,
    secretkey VARBINARY(256),
    filesize BIGINT,
    version INT
);

CREATE TABLE IF NOT EXISTS bap_fs_module (
    pk_module VARCHAR(40) PRIMARY KEY,
    code VARCHAR(100),
    name VARCHAR(200),
    cryptoflag INT,
    compressflag INT,
    privatekey VARCHAR(200)
);

MERGE INTO bap_fs_module (pk_module, code, name, cryptoflag, compressflag) KEY (pk_module)
    VALUES ('default', 'default', 'default', 0, 0);

-- DocumentFileExt, one row per file header
CREATE TABLE IF NOT EXISTS bap_fs_docext (
    headid VARCHAR(40) PRIMARY KEY,
    pk_category VARCHAR(100),
    description VARCHAR(300),
    keyword VARCHAR(300),
    pk_billitem VARCHAR(100),
    pk_billtype VARCHAR(100),
    subject VARCHAR(300),
    sysid VARCHAR(100),
    def1 VARCHAR(100),
    def2 VARCHAR(100),
    def3 VARCHAR(100),
    def4 VARCHAR(100),
    def5 VARCHAR(100)
);

-- path-addressed files (NCCFsFileVo)
CREATE TABLE IF NOT EXISTS bap_fs_nccfile (
    pk_nccfile VARCHAR(40) PRIMARY KEY,
    filepath VARCHAR(500),
    filename VARCHAR(300),
    creator VARCHAR(60),
    createtime CHAR(19),
    storetype VARCHAR(30),
    isfolder CHAR(1)
);

-- visit log of the file server (RequestInfo)
CREATE TABLE IF NOT EXISTS bap_fs_visitlog (
    pk_visitlog VARCHAR(40) PRIMARY KEY,
    client VARCHAR(200),
    requesturl VARCHAR(1000),
    opertype VARCHAR(20),
    content VARCHAR(1000),
    starttime CHAR(19),
    duration BIGINT
);

-- the old document center
CREATE TABLE IF NOT EXISTS sm_document_file (
    pk_file VARCHAR(40) PRIMARY KEY,
    filename VARCHAR(300),
    pk_category VARCHAR(40),
    description VARCHAR(300),
    subject VARCHAR(300),
    keyword VARCHAR(300),
    pk_billtype VARCHAR(40),
    pk_billitem VARCHAR(40),
    sysid VARCHAR(40),
    creator VARCHAR(60),
    createtime CHAR(19),
    dr INT,
    ts CHAR(19)
);

CREATE TABLE IF NOT EXISTS sm_document_version (
    pk_version VARCHAR(40) PRIMARY KEY,
    versionno INT,
    realpath VARCHAR(500),
    filelength BIGINT,
    creator VARCHAR(60),
    createtime CHAR(19),
    filename VARCHAR(300),
    pk_file VARCHAR(40),
    dr INT,
    ts CHAR(19)
);

CREATE TABLE IF NOT EXISTS sm_document_category (
    pk_category VARCHAR(40) PRIMARY KEY,
    categoryname VARCHAR(300),
    pk_parent VARCHAR(40),
    creator VARCHAR(60),
    modifytime CHAR(19),
    pk_group VARCHAR(40),
    pk_org VARCHAR(40),
    sysid VARCHAR(40),
    dr INT,
    ts CHAR(19)
);

-- content of the document center's DB store (uap.bs.dc.file.db), one row a stored file
CREATE TABLE IF NOT EXISTS sm_document_content (
    realpath VARCHAR(500) PRIMARY KEY,
    content BLOB
)
